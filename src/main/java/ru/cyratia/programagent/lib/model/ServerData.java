package ru.cyratia.programagent.lib.model;

import lombok.Data;
import lombok.ToString;

/**
 * Информация сервера
 */
@Data
@ToString
public class ServerData {

    /**
     * Хост сервера
     */
    private String hostServer;

    /**
     * Токен
     */
    private String tokenServer;

    /**
     * Кол-во тредов
     */
    private Integer threadsServer;

    /**
     * Память JVM в Mb
     */
    private ServerMemoryJVM memoryJVM;
}
