/*
 * Exposes a single GET endpoint that returns the progress bar models from ProgressBarService as a
 * JSON list with status 200 once the service call returns. No filtering or paging happens here;
 * the list passes through as the service builds it.
 */
package ru.cyratia.programagent.lib.web.controllers;

import java.util.List;

import lombok.AllArgsConstructor;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.cyratia.programagent.lib.model.ProgressBarModel;
import ru.cyratia.programagent.lib.service.ProgressBarService;

@RestController
@RequestMapping(value = "/api/progressbar", produces = "application/json")
@AllArgsConstructor
public class ProgressBarController {

    private final ProgressBarService progressBarService;

    @GetMapping("/all")
    public ResponseEntity<List<ProgressBarModel>> getAll() {
        return ResponseEntity.ok(progressBarService.getAllModel());
    }
}
