package ru.cyratia.programagent.lib.service;

import java.util.List;

import ru.cyratia.programagent.lib.model.ProgressBarModel;
import ru.cyratia.programagent.lib.progressbar.ProgressBarHandler;

/**
 * Сервис по работе с прогрессом
 */

public interface ProgressBarService {

    List<ProgressBarHandler> getHandlers();

    /**
     * Получить все без обработки
     * @return модели прогрессбары
     */
    List<ProgressBarModel> getAllModel();

    /**
     * Removing an unknown name does nothing.
     */
    void delete(String name);

    /**
     * A handler with a name already in use replaces the previous one.
     */
    void registration(ProgressBarHandler progressBar);
}
