/*
 * Lists form actions and sends submitted text to the handler that FormActionService holds under
 * the action's name. The lookup happens on each request. An unknown name produces a 404
 * RequestErrorException, which HandlerAdviceController turns into a JSON error body.
 */
package ru.cyratia.programagent.lib.web.controllers;

import java.util.List;

import lombok.AllArgsConstructor;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.cyratia.programagent.lib.exc.RequestErrorException;
import ru.cyratia.programagent.lib.form.actions.FormActionHandler;
import ru.cyratia.programagent.lib.model.FormActionModel;
import ru.cyratia.programagent.lib.model.response.ModelResponse;
import ru.cyratia.programagent.lib.service.FormActionService;

@RestController
@RequestMapping(value = "/api/form-action", produces = "application/json")
@AllArgsConstructor
public class FormActionController {

    private final FormActionService formActionService;

    @GetMapping("/all")
    public ResponseEntity<List<FormActionModel>> getAll() {
        return ResponseEntity.ok(formActionService.getAllModel());
    }

    @PostMapping("/processing")
    public ResponseEntity<ModelResponse> processing(
            @RequestBody FormActionModel model
    ) {
        // Only the name and text of the posted model are used; a null from the service means no
        // handler matches, and processingText is then never reached.
        FormActionHandler formActionHandler = formActionService.get(model.getName());
        if (formActionHandler == null) {
            throw new RequestErrorException(new ModelResponse("Not found handler"), HttpStatus.NOT_FOUND);
        }
        // "Ok" is sent only after processingText returns; an exception from it is not caught here.
        formActionHandler.processingText(model.getText());
        return ResponseEntity.ok(new ModelResponse("Ok"));
    }
}
