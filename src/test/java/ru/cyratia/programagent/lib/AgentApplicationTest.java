/*
 * Starts the whole agent on a random port, with TestBackServer as its back server; the server's
 * address reaches the agent's properties through the dynamic property source. The tests check
 * traffic in both directions. Outgoing, they check login and health reports with their client
 * headers and session token. Incoming, they check REST calls that are let through only with the
 * token held by TokenAuthService. awaitHealth waits up to ten seconds for the first recorded
 * report, so tests do not race the agent's scheduled sending. CommandListener stands in for host
 * code and captures published command events. The last test builds its own HTTPS server with a
 * freshly generated self-signed key and expects the client's login to fail the TLS handshake.
 */
package ru.cyratia.programagent.lib;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.awaitility.Awaitility.await;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.annotation.Import;
import org.springframework.context.event.EventListener;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import ru.cyratia.programagent.lib.back.BackClientProperty;
import ru.cyratia.programagent.lib.back.api.RetrofitClient;
import ru.cyratia.programagent.lib.event.ProgramAgentEventCommand;
import ru.cyratia.programagent.lib.service.TokenAuthService;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "program-agent.client.time-delay-send=300")
@Import(AgentApplicationTest.CommandListener.class)
class AgentApplicationTest {

    /**
     * Listens to commands as host code does.
     */
    static class CommandListener {
        /**
         * Events are added on the server's request thread and read on the test thread, so the list
         * has to allow concurrent access.
         */
        final List<ProgramAgentEventCommand> commands = new CopyOnWriteArrayList<>();

        @EventListener
        void command(ProgramAgentEventCommand event) {
            commands.add(event);
        }
    }

    /**
     * Static, so it exists before the context starts and the property source can read its address;
     * all tests in the class share it and its record of requests.
     */
    static final TestBackServer back = new TestBackServer(1);

    @DynamicPropertySource
    static void backServer(DynamicPropertyRegistry registry) {
        back.register(registry);
    }

    @Autowired
    TestRestTemplate rest;

    @Autowired
    TokenAuthService tokenAuthService;

    @Autowired
    CommandListener commandListener;

    /**
     * Static so that HostJobsTest can reuse it. The token header is set only for a non-null token,
     * so the no-token case sends no header at all, and the content type is always JSON.
     */
    static ResponseEntity<String> call(TestRestTemplate rest, HttpMethod method, String path, String token, String body) {
        HttpHeaders headers = new HttpHeaders();
        if (token != null) {
            headers.set("token", token);
        }
        headers.setContentType(MediaType.APPLICATION_JSON);
        return rest.exchange(path, method, new HttpEntity<>(body, headers), String.class);
    }

    private List<TestBackServer.Received> awaitHealth() {
        // Waits only until a report is present, then reads the list again to return it.
        await().atMost(Duration.ofSeconds(10)).until(() -> !back.at("/agent/health").isEmpty());
        return back.at("/agent/health");
    }

    @Test
    void loginAndHealthReachTheBackServerWithTheClientHeaders() {
        TestBackServer.Received health = awaitHealth().get(0);
        TestBackServer.Received login = back.at("/agent/login").get(0);

        assertThat(login.typeClient()).isEqualTo("programAgent");
        assertThat(login.body()).contains("\"token\":\"" + TestBackServer.AGENT_TOKEN + "\"");
        assertThat(health.typeClient()).isEqualTo("programAgent");
        assertThat(health.token()).isEqualTo(TestBackServer.SESSION);
        // The health body carries the same token that the agent's own API accepts, the one
        // apiAnswersOnlyTheCurrentToken sends.
        assertThat(health.body()).contains("\"tokenServer\":\"" + tokenAuthService.getToken() + "\"");
    }

    @Test
    void failedLoginIsRetriedOnALaterTick() {
        awaitHealth();
        // The refused login at start sends nothing more; a later tick logs in, the next reports.
        assertThat(back.received.subList(0, 3)).extracting(TestBackServer.Received::path)
                .containsExactly("/agent/login", "/agent/login", "/agent/health");
    }

    @Test
    void apiAnswersOnlyTheCurrentToken() {
        // With no header, the reply comes from ErrorEndpoint: a 401 with a JSON body that has a
        // message key.
        ResponseEntity<String> none = call(rest, HttpMethod.GET, "/api/table/all", null, null);
        assertThat(none.getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        assertThat(none.getBody()).contains("\"message\"");
        assertThat(call(rest, HttpMethod.GET, "/api/table/all", "wrong", null).getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);

        ResponseEntity<String> ok = call(rest, HttpMethod.GET, "/api/table/all", tokenAuthService.getToken(), null);
        assertThat(ok.getStatusCode()).isEqualTo(HttpStatus.OK);
        // This context registers no tables, so the list is empty.
        assertThat(ok.getBody()).isEqualTo("[]");
        // Spring's own 400 for the missing name reaches the caller through the open "/error".
        assertThat(call(rest, HttpMethod.GET, "/api/table/", tokenAuthService.getToken(), null).getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
    }

    @Test
    void startAndStopReachTheNextReportAndCommandIsPublished() {
        awaitHealth();
        for (String status : List.of("START", "STOP")) {
            // Counts the reports before the command, so that only reports sent after it are
            // searched for the new status.
            int before = back.at("/agent/health").size();
            assertThat(call(rest, HttpMethod.GET, "/api/command/" + status.toLowerCase(), tokenAuthService.getToken(), null).getStatusCode()).isEqualTo(HttpStatus.OK);
            // The report sent while handling the command already carries the new status.
            List<TestBackServer.Received> reports = back.at("/agent/health");
            assertThat(reports.subList(before, reports.size()))
                    .anyMatch(r -> r.body().contains("\"status\":\"" + status + "\""));
        }

        // The command name comes from the query string and the JSON body is passed on as the
        // event's raw data string.
        call(rest, HttpMethod.POST, "/api/command/command?name=reload", tokenAuthService.getToken(), "{\"all\":true}");
        // singleElement holds because this is the only test in the class that sends a command, and
        // the list lives for the whole shared context.
        assertThat(commandListener.commands)
                .singleElement()
                .satisfies(e -> assertThat(e.getName()).isEqualTo("reload"))
                .satisfies(e -> assertThat(e.getData()).isEqualTo("{\"all\":true}"));
    }

    @Test
    void loginRefusesABackServerWithAnUntrustedCertificate() throws Exception {
        Path store = Files.createTempDirectory("back-tls").resolve("self-signed.p12");
        // Runs keytool from the running JDK to make a new self-signed key pair, and waitFor blocks
        // until the keystore file has been written.
        new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                "-keyalg", "RSA", "-alias", "back", "-dname", "CN=localhost", "-ext", "san=dns:localhost",
                "-keystore", store.toString(), "-storepass", "changeit").inheritIO().start().waitFor();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(store.toFile(), "changeit".toCharArray()), "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Passing null for the trust managers and the random source selects the defaults; the
        // server only needs its own key.
        tls.init(keys.getKeyManagers(), null, null);
        // Port 0 takes any free port, and backlog 0 leaves the queue length to the system default.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        // The handler would answer with a well-formed login body, so a failure can only come from
        // TLS.
        server.createContext("/", exchange -> {
            byte[] body = ("{\"token\":\"" + TestBackServer.SESSION + "\"}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            BackClientProperty property = new BackClientProperty();
            property.setHost("https://localhost:" + server.getAddress().getPort() + "/");
            property.setToken(TestBackServer.AGENT_TOKEN);
            // The client is built outside Spring, straight from the property, so the agent's
            // context plays no part in this test.
            RetrofitClient client = new RetrofitClient(property);
            client.init();

            // login wraps the handshake failure as its cause, and the client stays logged out.
            assertThatThrownBy(client::login).hasCauseInstanceOf(SSLHandshakeException.class);
            assertThat(client.isLogin()).isFalse();
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
