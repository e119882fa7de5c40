/*
 * Turns the agent's start, stop and named-command calls into Spring application events, so
 * listeners elsewhere can react without this service knowing who they are. Each method logs the
 * call and then publishes one event object through the injected publisher.
 */
package ru.cyratia.programagent.lib.service.impl;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

import ru.cyratia.programagent.lib.event.ProgramAgentEventCommand;
import ru.cyratia.programagent.lib.event.ProgramAgentEventStart;
import ru.cyratia.programagent.lib.event.ProgramAgentEventStop;
import ru.cyratia.programagent.lib.service.ServerCommandForProgramAgent;

@Service
@RequiredArgsConstructor
@Slf4j
public class ServerCommandForProgramAgentImpl implements ServerCommandForProgramAgent {
    private final ApplicationEventPublisher eventPublisher;

    @Override
    public void start() {
        log.info("Start program agent");
        eventPublisher.publishEvent(new ProgramAgentEventStart());
    }

    @Override
    public void stop() {
        log.info("Stop program agent");
        eventPublisher.publishEvent(new ProgramAgentEventStop());
    }

    @Override
    public void command(String name, String data) {
        log.info("Command program agent - {} / data - {}", name, data);
        eventPublisher.publishEvent(new ProgramAgentEventCommand(name, data));
    }
}
