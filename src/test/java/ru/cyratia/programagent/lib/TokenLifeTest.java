/*
 * Checks that a token from TokenAuthService is accepted by /api/table/all, refused with 401 once
 * it is older than the configured life of 2000, and replaced by a different token on the next
 * getToken call.
 */
package ru.cyratia.programagent.lib;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import ru.cyratia.programagent.lib.service.TokenAuthService;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"server.web.token.life=2000", "program-agent.client.time-delay-send=60000"})
class TokenLifeTest {

    // Static and built with no login refusals, so it is already running when backServer registers
    // its port, and every login succeeds.
    static final TestBackServer back = new TestBackServer(0);

    @DynamicPropertySource
    static void backServer(DynamicPropertyRegistry registry) {
        back.register(registry);
    }

    @Autowired
    TestRestTemplate rest;

    @Autowired
    TokenAuthService tokenAuthService;

    @Test
    void tokenOlderThanItsLifeIsRefused() throws InterruptedException {
        String token = tokenAuthService.getToken();
        assertThat(AgentApplicationTest.call(rest, HttpMethod.GET, "/api/table/all", token, null).getStatusCode()).isEqualTo(HttpStatus.OK);

        // 2100 ms is 100 past the configured life of 2000, so the second call falls outside it.
        Thread.sleep(2100);
        assertThat(AgentApplicationTest.call(rest, HttpMethod.GET, "/api/table/all", token, null).getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        assertThat(tokenAuthService.getToken()).isNotEqualTo(token);
    }
}
