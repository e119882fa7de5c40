/*
 * Builds a stateless Spring Security filter chain in which every request must be authenticated
 * except the paths given as open. Authentication comes from the token filter placed ahead of the
 * username-password filter, and failures are answered by the supplied error endpoint instead of
 * Spring's defaults. CSRF, HTTP basic, form login and sessions are all turned off, and CORS
 * accepts any origin and header.
 */
package ru.cyratia.programagent.lib.web.config;

import java.util.List;

import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.web.cors.CorsConfiguration;

import ru.cyratia.programagent.lib.web.config.security.ErrorEndpoint;
import ru.cyratia.programagent.lib.web.config.security.TokenFilter;

public class SecurityTemplate {
    private final ErrorEndpoint errorEndpoint;
    private final TokenFilter tokenFilter;

    public SecurityTemplate(ErrorEndpoint errorEndpoint, TokenFilter tokenFilter) {
        this.errorEndpoint = errorEndpoint;
        this.tokenFilter = tokenFilter;
    }

    /**
     * openMethod holds request-matcher patterns that stay reachable without a token; null or an
     * empty array leaves no path open.
     */
    public SecurityFilterChain filterChain(HttpSecurity httpSecurity, String[] openMethod) throws Exception {
        httpSecurity
                //Enable cors
                //and set cors settings
                .cors(cors -> cors.configurationSource(request -> {
                    CorsConfiguration corsConfiguration = new CorsConfiguration();
                    // Origin patterns are used rather than plain origins, since Spring rejects a
                    // literal * origin when credentials are allowed.
                    corsConfiguration.setAllowedOriginPatterns(List.of("*")); // Разрешить все источники
                    corsConfiguration.setAllowedMethods(List.of("GET", "POST", "PUT", "DELETE", "OPTIONS")); // Разрешить методы
                    corsConfiguration.setAllowedHeaders(List.of("*")); // Разрешить все заголовки
                    corsConfiguration.setAllowCredentials(true); // Позволить передачу cookies/credentials
                    return corsConfiguration;
                }))
                //disable csrf
                .csrf(csrf -> csrf.disable())
                //disable http basic
                .httpBasic(httpBasic -> httpBasic.disable())
                //disable from login
                .formLogin(formLogin -> formLogin.disable())
                //set open end-point
                .authorizeHttpRequests(authorize -> {
                    // Skipping an empty array avoids registering a matcher with no patterns. These
                    // open rules come before the anyRequest rule added below, which Spring
                    // Security requires to be the last rule.
                    if (openMethod != null && openMethod.length != 0) {
                        authorize.requestMatchers(openMethod).permitAll();
                    }
                })
                //intercept the spring security error and replace it with your own
                .exceptionHandling(exceptions -> exceptions.authenticationEntryPoint(errorEndpoint))
                //all request need auth
                .authorizeHttpRequests(authorize -> authorize.anyRequest().authenticated())
                //disable http session
                .sessionManagement(sessions -> sessions.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
                //add token filter for token check
                .addFilterBefore(tokenFilter, UsernamePasswordAuthenticationFilter.class);
        return httpSecurity.build();
    }
}
