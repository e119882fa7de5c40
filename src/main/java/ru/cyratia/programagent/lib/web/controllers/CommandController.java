/*
 * Forwards control requests to ServerCommandForProgramAgent through start, stop and a named
 * command that carries a text body. Each handler replies with a fixed "Ok" ModelResponse once the
 * service call returns, and none of them inspects a result. Every handler accepts a Principal
 * parameter, but none of them reads it.
 */
package ru.cyratia.programagent.lib.web.controllers;

import java.security.Principal;

import lombok.AllArgsConstructor;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import ru.cyratia.programagent.lib.model.response.ModelResponse;
import ru.cyratia.programagent.lib.service.ServerCommandForProgramAgent;

@RestController
@RequestMapping(value = "/api/command", produces = "application/json")
@AllArgsConstructor
public class CommandController {

    private final ServerCommandForProgramAgent commandForProgramAgent;

    @GetMapping("/start")
    public ResponseEntity<ModelResponse> start(Principal principal) {
        commandForProgramAgent.start();
        return ResponseEntity.ok(new ModelResponse("Ok"));
    }

    @GetMapping("/stop")
    public ResponseEntity<ModelResponse> stop(Principal principal) {
        commandForProgramAgent.stop();
        return ResponseEntity.ok(new ModelResponse("Ok"));
    }

    /**
     * The body is bound as the raw request text rather than parsed JSON, and name comes from the
     * query string; both reach the service unchanged.
     */
    @PostMapping("/command")
    public ResponseEntity<ModelResponse> command(
            Principal principal,
            @RequestParam String name,
            @RequestBody String body
    ) {
        commandForProgramAgent.command(name, body);
        return ResponseEntity.ok(new ModelResponse("Ok"));
    }
}
