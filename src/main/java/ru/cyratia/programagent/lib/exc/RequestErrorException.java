/*
 * Unchecked exception that carries an error response body and an HTTP status, with a message built
 * from both. The one-argument form defaults to 400 Bad Request.
 */
package ru.cyratia.programagent.lib.exc;

import lombok.Getter;
import lombok.ToString;

import org.springframework.http.HttpStatus;

import ru.cyratia.programagent.lib.model.response.ModelResponse;

@ToString
@Getter
public class RequestErrorException extends RuntimeException{

    private final ModelResponse response;

    private final HttpStatus code;

    public RequestErrorException(ModelResponse response) {
        this(response, HttpStatus.BAD_REQUEST);
    }

    public RequestErrorException(ModelResponse response, HttpStatus code) {
        // The message uses the response's toString, so a null response shows as null.
        super("Ошибка запроса: "+response+" / code = "+ code);
        this.response = response;
        this.code = code;
    }
}
