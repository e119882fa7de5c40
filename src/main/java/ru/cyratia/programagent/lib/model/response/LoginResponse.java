package ru.cyratia.programagent.lib.model.response;

import lombok.Data;

/**
 * Ответ back server на вход: токен сессии для заголовка token
 */
@Data
public class LoginResponse {

    private String token;
}
