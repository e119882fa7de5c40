package ru.cyratia.programagent.lib.service;

/**
 * Сервис управления программным агентом
 */

public interface ServerCommandForProgramAgent {

    /**
     * Включить
     */
    void start();

    /**
     * Выключить
     */
    void stop();

    void command(String place, String command);
}
