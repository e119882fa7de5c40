package ru.cyratia.programagent.lib.service;

import java.util.List;

import ru.cyratia.programagent.lib.model.TableModel;
import ru.cyratia.programagent.lib.tables.TableHandler;

/**
 * Сервис для сохранения таблицы
 */
public interface TableHandlerService {

    /**
     * Получить все таблицы без данных
     * @return модель таблицы
     */
    List<TableModel> getAllPreview();

    /**
     * Получить таблицу
     * @param name имя таблицы
     * @return модель
     */
    TableModel get(String name);

    /**
     * Регистрация табл. обработчика
     * @param handler обработчки
     */
    void registration(TableHandler handler);
}
