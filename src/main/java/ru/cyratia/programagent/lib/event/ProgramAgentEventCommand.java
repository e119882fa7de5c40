package ru.cyratia.programagent.lib.event;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * A named command from the server with its raw data, for listeners in host code.
 */
@Getter
@ToString
@AllArgsConstructor
public class ProgramAgentEventCommand {

    private final String name;

    private final String data;
}
