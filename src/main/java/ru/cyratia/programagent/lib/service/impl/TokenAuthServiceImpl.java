/*
 * Issues a random UUID token that stays valid for a configured lifetime in milliseconds and is
 * renewed lazily when requested after it expires. The token and its creation time are the shared
 * state, and init creates the first token at startup.
 */
package ru.cyratia.programagent.lib.service.impl;

import jakarta.annotation.PostConstruct;

import java.util.UUID;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import ru.cyratia.programagent.lib.service.TokenAuthService;

@Service
@Slf4j
public class TokenAuthServiceImpl implements TokenAuthService {

    @Value("${server.web.token.life:1800000}")
    private Long valueLife;
    private String token = "";
    private long create = 0;

    @Override
    public String getToken() {
        if (isDead()) {
            createNewToken();
        }
        return token;
    }

    private void createNewToken() {
        token = UUID.randomUUID().toString();
        create = System.currentTimeMillis();
    }

    @Override
    public boolean isValidToken(String token) {
        // An expired token is rejected here rather than renewed; a fresh one appears only on the
        // next getToken call.
        if (isDead()) {
            return false;
        }
        return getToken().equals(token);
    }

    /**
     * With the default life of 1800000 ms, a token created at time 1000 is dead from time 1801001
     * onward.
     */
    private boolean isDead() {
        return (create + valueLife) < (System.currentTimeMillis());
    }

    @PostConstruct
    public void init () {
        getToken();
        log.info("First token server init");
    }
}
