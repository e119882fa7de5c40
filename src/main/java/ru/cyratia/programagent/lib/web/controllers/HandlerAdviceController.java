/*
 * Turns any RequestErrorException thrown by a controller into a response whose status is the
 * exception's code and whose body is its ModelResponse, so controllers signal errors by throwing.
 */
package ru.cyratia.programagent.lib.web.controllers;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

import ru.cyratia.programagent.lib.exc.RequestErrorException;
import ru.cyratia.programagent.lib.model.response.ModelResponse;

@ControllerAdvice
public class HandlerAdviceController {

    @ExceptionHandler(RequestErrorException.class)
    public ResponseEntity<ModelResponse> handlerErrorReq(RequestErrorException exception) {
        return ResponseEntity.status(exception.getCode()).body(exception.getResponse());
    }

}
