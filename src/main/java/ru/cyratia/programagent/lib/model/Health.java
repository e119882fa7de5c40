/*
 * Body of a health report: server details together with this agent's current state.
 */
package ru.cyratia.programagent.lib.model;

import lombok.Data;

/**
 * Health model
 */

@Data
public class Health {

    private ServerData serverData;

    private ProgramAgent programAgentData;

}
