/*
 * Authenticates a request as the server when its "token" header matches the current token from the
 * token service. A match puts an authentication with the SERVER authority into the security
 * context. Without a match the context is left untouched, so protected endpoints later fail
 * authentication. The chain continues either way.
 */
package ru.cyratia.programagent.lib.web.config.security;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;

import lombok.RequiredArgsConstructor;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

import ru.cyratia.programagent.lib.service.TokenAuthService;

@Component
@RequiredArgsConstructor
public class TokenFilter extends OncePerRequestFilter {
    private final TokenAuthService tokenAuthService;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {
        String token = request.getHeader("token");
        if(token != null && tokenAuthService.isValidToken(token)) {
            initUser(request, response);
        }
        // This runs on every path, so open endpoints still work without a token, and rejection is
        // left to the authorization rules.
        chain.doFilter(request, response);
    }

    private void initUser(HttpServletRequest request, ServletResponse response) {
        // The principal is the fixed name server with no credentials. The authority lambda is cast
        // to Serializable as well, so the authentication token stays serializable.
        UsernamePasswordAuthenticationToken authenticationToken = new UsernamePasswordAuthenticationToken("server",
                null, Collections.singleton((GrantedAuthority & Serializable) () -> "SERVER"));
        authenticationToken.setDetails(new WebAuthenticationDetailsSource().buildDetails(request));
        SecurityContextHolder.getContext().setAuthentication(authenticationToken);
    }
}
