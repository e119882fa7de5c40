/*
 * Holds one ProgramAgent for the whole application and sets its status when start and stop events
 * arrive.
 */
package ru.cyratia.programagent.lib.service.impl;

import org.springframework.context.event.EventListener;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Service;

import ru.cyratia.programagent.lib.event.ProgramAgentEventStart;
import ru.cyratia.programagent.lib.event.ProgramAgentEventStop;
import ru.cyratia.programagent.lib.model.ProgramAgent;
import ru.cyratia.programagent.lib.service.ProgramAgentService;

@Service
public class ProgramAgentServiceImpl implements ProgramAgentService {

    /**
     * Every caller of getThis receives this one instance.
     */
    private final ProgramAgent programAgent = new ProgramAgent();

    @Override
    public ProgramAgent getThis() {
        return programAgent;
    }

    /**
     * Highest precedence makes this run before other listeners of the same event, such as
     * BackClientServiceImpl.health, so a report triggered by the event carries the new status.
     */
    @Order(Ordered.HIGHEST_PRECEDENCE)
    @EventListener(ProgramAgentEventStart.class)
    public void start() {
        programAgent.setStatus(ProgramAgent.Status.START);
    }

    @Order(Ordered.HIGHEST_PRECEDENCE)
    @EventListener(ProgramAgentEventStop.class)
    public void stop() {
        programAgent.setStatus(ProgramAgent.Status.STOP);
    }
}
