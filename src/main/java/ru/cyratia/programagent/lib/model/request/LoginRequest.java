package ru.cyratia.programagent.lib.model.request;

import lombok.Data;

/**
 * Вход агента на back server по его токену
 */
@Data
public class LoginRequest {

    private String token;
}
