/*
 * Serves table data from TableHandlerService. One endpoint lists previews of all tables, and the
 * other returns one table chosen by the required name query parameter.
 */
package ru.cyratia.programagent.lib.web.controllers;

import java.util.List;

import lombok.AllArgsConstructor;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import ru.cyratia.programagent.lib.model.TableModel;
import ru.cyratia.programagent.lib.service.TableHandlerService;

@RestController
@RequestMapping(value = "/api/table", produces = "application/json")
@AllArgsConstructor
public class TableController {

    private final TableHandlerService tableHandlerService;

    @GetMapping("/all")
    public ResponseEntity<List<TableModel>> getAll() {
        return ResponseEntity.ok(tableHandlerService.getAllPreview());
    }

    /**
     * The service result is returned as is with status 200; unlike the chart endpoint, no lookup
     * failure is mapped to an error status here.
     */
    @GetMapping("/")
    public ResponseEntity<TableModel> getData(@RequestParam String name) {
        return ResponseEntity.ok(tableHandlerService.get(name));
    }
}
