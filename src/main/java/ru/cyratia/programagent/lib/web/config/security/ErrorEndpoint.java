/*
 * Spring Security calls commence when a request reaches a protected path without authentication.
 * The reply is a 401 whose body is a ModelResponse holding the exception's message, written as
 * JSON by the injected ObjectMapper.
 */
package ru.cyratia.programagent.lib.web.config.security;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;
import lombok.RequiredArgsConstructor;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.stereotype.Component;

import ru.cyratia.programagent.lib.model.response.ModelResponse;

/**
 * Answers a request without a valid token with 401 and a ModelResponse JSON body.
 */
@Component
@RequiredArgsConstructor
public class ErrorEndpoint implements AuthenticationEntryPoint {
    private final ObjectMapper objectMapper;

    @Override
    public void commence(HttpServletRequest request, HttpServletResponse response, AuthenticationException authException) throws IOException {
        response.setStatus(HttpStatus.UNAUTHORIZED.value());
        response.setContentType(MediaType.APPLICATION_JSON_VALUE);
        // Status and content type are set before the body is written, because headers can no
        // longer change once the output stream is committed.
        objectMapper.writeValue(response.getOutputStream(), new ModelResponse(authException.getMessage()));
    }
}
