package ru.cyratia.programagent.lib.model;

import lombok.Data;

/**
 * Состояние программного агента; travels to the back server inside Health through Gson.
 */
@Data
public class ProgramAgent {

    /**
     * Null until the first start or stop command.
     */
    private Status status;

    public enum Status {
        START, STOP
    }
}
