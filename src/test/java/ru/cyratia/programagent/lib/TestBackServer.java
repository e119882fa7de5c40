/*
 * Starts a JDK HttpServer on a free localhost port as soon as it is constructed, with one handler
 * for every path that records the request and then replies. Recording happens before the reply is
 * sent, so a test that has received its response can read the request through at(). register
 * points the application's client at this server and must run from a DynamicPropertySource.
 */
package ru.cyratia.programagent.lib;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.test.context.DynamicPropertyRegistry;

/**
 * A local back server for tests: refuses the first logins it is told to, then answers every
 * request with 200, and records each one.
 */
final class TestBackServer {
    static final String AGENT_TOKEN = "test-agent-token";
    static final String SESSION = "test-session";

    record Received(String path, String typeClient, String token, String body) {
    }

    final List<Received> received = new CopyOnWriteArrayList<>();
    /**
     * Logins still to refuse; it keeps decrementing past zero, which is harmless because only a
     * positive prior value refuses.
     */
    private final AtomicInteger loginRefusals;
    private final HttpServer server;

    TestBackServer(int loginRefusals) {
        this.loginRefusals = new AtomicInteger(loginRefusals);
        try {
            // Port 0 lets the system choose a free port, which is read back later through
            // getAddress.
            server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            received.add(new Received(path, exchange.getRequestHeaders().getFirst("type-client"),
                    exchange.getRequestHeaders().getFirst("token"),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            // With loginRefusals 2, the first two login calls see 2 and 1 and get 401, and the
            // third sees 0 and gets 200.
            boolean refused = path.equals("/agent/login") && this.loginRefusals.getAndDecrement() > 0;
            byte[] body = (refused ? "{}" : "{\"token\":\"" + SESSION + "\",\"message\":\"Ok\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(refused ? 401 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    void register(DynamicPropertyRegistry registry) {
        registry.add("program-agent.client.host", () -> "http://localhost:" + server.getAddress().getPort() + "/");
        registry.add("program-agent.client.token", () -> AGENT_TOKEN);
    }

    List<Received> at(String path) {
        return received.stream().filter(r -> r.path().equals(path)).toList();
    }
}
