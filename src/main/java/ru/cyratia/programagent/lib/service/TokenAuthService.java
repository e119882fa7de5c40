package ru.cyratia.programagent.lib.service;

/**
 * Сервис по получению токена авторизации
 */

public interface TokenAuthService {

    /**
     * Получить текущий токен
     * @return токен
     */
    String getToken();

    boolean isValidToken(String token);
}
