package ru.cyratia.programagent.lib.event;

/**
 * Published when the server starts the agent.
 */
public class ProgramAgentEventStart {
}
