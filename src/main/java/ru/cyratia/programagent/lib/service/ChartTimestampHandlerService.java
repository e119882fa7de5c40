package ru.cyratia.programagent.lib.service;

import java.time.LocalDateTime;
import java.util.List;

import ru.cyratia.programagent.lib.chart.ChartHandler;
import ru.cyratia.programagent.lib.model.ChartTimestampModel;

/**
 * Сервис хранения хендеров чартов для приложения
 */

public interface ChartTimestampHandlerService {

    /**
     * Throws when no handler is registered under the name. A null group type is treated as NO.
     * Points are summed per group only when the handler allows grouping.
     */
    ChartTimestampModel getModel(ChartTimestampModel.GroupType groupType, String name, LocalDateTime from, LocalDateTime to) throws RuntimeException;

    /**
     * Все кроме данных
     * @return данные
     */
    List<ChartTimestampModel> getAllPreviewModel();

    /**
     * Получить полученный список хандлеров чартов
     * @return список
     */
    List<ChartHandler> getAll();

    /**
     * Регистрация чарт хандлера
     * @return true - успешно, false - уже занято
     */
    boolean registration(ChartHandler chartHandler);
}
