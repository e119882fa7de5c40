package ru.cyratia.programagent.lib.service;

import java.util.List;

import ru.cyratia.programagent.lib.form.actions.FormActionHandler;
import ru.cyratia.programagent.lib.model.FormActionModel;

/**
 * Сервис для работы с кнопками действий в заголвок формы
 */
public interface FormActionService {

    /**
     * Получить все без обработчикой
     * @return модели кнопкой
     */
    List<FormActionModel> getAllModel();

    /**
     * Returns a copy; changing the list does not change what is registered.
     */
    List<FormActionHandler> getHandlers();

    /**
     * Returns null when no handler has this name.
     */
    FormActionHandler get(String name);

    /**
     * Удалить кнопку из сервера
     * @param name имя кнопки
     */
    void delete(String name);

    /**
     * Регистрация кнопки на клинте
     * @param handler кнопка действия
     */
    void registration(FormActionHandler handler);
}
