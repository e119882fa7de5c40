/*
 * Stand-in for the back server that commands program agents; the real one is not part of this
 * project. JDK only: run it with `java stubs/BackServerStub.java [port] [agentToken]`
 * (defaults 8090 and agent-token).
 *
 * POST /agent/login answers 200 with a fresh session token when the body's token is agentToken,
 * else 401. POST /agent/health and /agent/notification/new answer 200 only when the "token" header
 * holds the latest session token (else 401), and print each body they receive.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackServerStub {

    private static final Pattern TOKEN_FIELD = Pattern.compile("\"token\"\\s*:\\s*\"([^\"]*)\"");

    private static volatile String sessionToken;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        String agentToken = args.length > 1 ? args[1] : "agent-token";

        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/agent/login", exchange -> {
            Matcher matcher = TOKEN_FIELD.matcher(body(exchange));
            if (matcher.find() && matcher.group(1).equals(agentToken)) {
                sessionToken = UUID.randomUUID().toString();
                System.out.println("login: new session " + sessionToken);
                answer(exchange, 200, "{\"token\":\"" + sessionToken + "\"}");
            } else {
                System.out.println("login: refused");
                answer(exchange, 401, "{\"message\":\"Wrong agent token\"}");
            }
        });
        server.createContext("/agent/health", BackServerStub::received);
        server.createContext("/agent/notification/new", BackServerStub::received);
        server.start();
        System.out.println("Back server stand-in on http://localhost:" + port + "/");
    }

    private static void received(HttpExchange exchange) throws IOException {
        String body = body(exchange);
        String token = exchange.getRequestHeaders().getFirst("token");
        if (token == null || !token.equals(sessionToken)) {
            System.out.println(exchange.getRequestURI() + ": refused, no valid session token");
            answer(exchange, 401, "{\"message\":\"Not logged in\"}");
            return;
        }
        System.out.println(exchange.getRequestURI() + ": " + body);
        answer(exchange, 200, "{\"message\":\"Ok\"}");
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
