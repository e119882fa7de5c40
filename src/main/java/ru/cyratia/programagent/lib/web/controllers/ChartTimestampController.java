/*
 * Serves chart data as JSON through two endpoints. One returns the preview list from
 * ChartTimestampHandlerService. The other parses a time range and asks the service for one named
 * chart, optionally grouped. Any runtime failure during parsing or lookup becomes a
 * RequestErrorException with status 404 carrying the exception message, which
 * HandlerAdviceController renders as the response body.
 */
package ru.cyratia.programagent.lib.web.controllers;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import ru.cyratia.programagent.lib.exc.RequestErrorException;
import ru.cyratia.programagent.lib.model.ChartTimestampModel;
import ru.cyratia.programagent.lib.model.response.ModelResponse;
import ru.cyratia.programagent.lib.service.ChartTimestampHandlerService;

@RestController
@RequestMapping(value = "/api/chart/timestamp", produces = "application/json")
@AllArgsConstructor
public class ChartTimestampController {

    private final ChartTimestampHandlerService chartTimestampHandlerService;

    @GetMapping("/all/preview")
    public ResponseEntity<List<ChartTimestampModel>> getAllPreview() {
        return ResponseEntity.ok(chartTimestampHandlerService.getAllPreviewModel());
    }

    /**
     * The from and to values must be ISO local date-time text with a T between date and time and
     * no offset; when group is absent it is passed to the service as null.
     */
    @GetMapping("/")
    public ResponseEntity<ChartTimestampModel> getChartData(
            @RequestParam String name,
            @RequestParam(required = false) ChartTimestampModel.GroupType group,
            @RequestParam String from,
            @RequestParam String to
    ) {
        ChartTimestampModel model;
        // Catching RuntimeException also covers DateTimeParseException from a malformed from or
        // to, so a bad timestamp also answers 404.
        try {
            model = chartTimestampHandlerService.getModel(group,name, LocalDateTime.parse(from), LocalDateTime.parse(to));
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            throw new RequestErrorException(new ModelResponse(ex.getMessage()), HttpStatus.NOT_FOUND);
        }
        return ResponseEntity.ok(model);
    }
}
