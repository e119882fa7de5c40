/*
 * Gives access to this application's shared agent state.
 */
package ru.cyratia.programagent.lib.service;

import ru.cyratia.programagent.lib.model.ProgramAgent;

public interface ProgramAgentService {
    
    /**
     * The implementation returns the same instance on every call.
     */
    ProgramAgent getThis();
}
