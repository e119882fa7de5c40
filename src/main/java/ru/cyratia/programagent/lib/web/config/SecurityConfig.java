package ru.cyratia.programagent.lib.web.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.SecurityFilterChain;

import ru.cyratia.programagent.lib.web.config.security.ErrorEndpoint;
import ru.cyratia.programagent.lib.web.config.security.TokenFilter;

/**
 * The agent's only filter chain. "/error" stays open so Spring's own error replies reach the
 * caller.
 */
@Configuration
public class SecurityConfig {

    @Bean
    public SecurityFilterChain filterChain(HttpSecurity http, ErrorEndpoint errorEndpoint, TokenFilter tokenFilter) throws Exception {
        return new SecurityTemplate(errorEndpoint, tokenFilter).filterChain(http, new String[]{"/error"});
    }
}
