package ru.cyratia.programagent.lib.service;

import ru.cyratia.programagent.lib.model.NewNotificationModel;

/**
 * Сервис для отправки данных на back server
 */
public interface BackClientService {

    /**
     * Тихая отправка своего состояния
     */
    void health();

    /**
     * Отправка на бек оповещения
     * @param title название
     * @param description описание
     * @param priority приоритет
     */
    void newNotification(String title, String description, NewNotificationModel.Priority priority);

}
