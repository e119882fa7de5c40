package ru.cyratia.programagent.lib.event;

/**
 * Published when the server stops the agent.
 */
public class ProgramAgentEventStop {
}
