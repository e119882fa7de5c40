/*
 * Exercises each host-facing REST endpoint of a running agent against handlers the test registers
 * once in @BeforeAll, the way a host does. It also checks a notification sent to TestBackServer
 * and a host method cached through the agent's cache. The PER_CLASS lifecycle lets @BeforeAll be
 * an instance method, so the progress-bar and form-action handlers can read and write volatile
 * fields that the tests themselves change. call reuses AgentApplicationTest.call with the current
 * token, and json asserts a 200 before parsing the body.
 */
package ru.cyratia.programagent.lib;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.annotation.Import;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import ru.cyratia.programagent.lib.chart.ChartHandler;
import ru.cyratia.programagent.lib.form.actions.FormActionHandler;
import ru.cyratia.programagent.lib.model.ChartTimestampModel;
import ru.cyratia.programagent.lib.model.NewNotificationModel;
import ru.cyratia.programagent.lib.progressbar.ProgressBarHandler;
import ru.cyratia.programagent.lib.service.BackClientService;
import ru.cyratia.programagent.lib.service.ChartTimestampHandlerService;
import ru.cyratia.programagent.lib.service.FormActionService;
import ru.cyratia.programagent.lib.service.ProgressBarService;
import ru.cyratia.programagent.lib.service.TableHandlerService;
import ru.cyratia.programagent.lib.service.TokenAuthService;
import ru.cyratia.programagent.lib.tables.TableHandler;

/**
 * The jobs a host drives, with handlers registered by the test as a host registers them.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "program-agent.client.time-delay-send=60000")
@Import(HostJobsTest.CachedCalls.class)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class HostJobsTest {

    /**
     * Static for the same reason as in AgentApplicationTest: the property source reads it before
     * the context exists.
     */
    static final TestBackServer back = new TestBackServer(0);

    @DynamicPropertySource
    static void backServer(DynamicPropertyRegistry registry) {
        back.register(registry);
    }

    /**
     * A host's call cached through the agent's cacheManager.
     */
    static class CachedCalls {
        /**
         * Counts real invocations; a cache hit returns the stored value and leaves the counter
         * unchanged.
         */
        final AtomicInteger calls = new AtomicInteger();

        /**
         * The result is cached under the key argument, and only calls made through the Spring
         * proxy are cached, which is why the test autowires the bean.
         */
        @Cacheable("host")
        public int next(String key) {
            return calls.incrementAndGet();
        }
    }

    @Autowired
    TestRestTemplate rest;
    @Autowired
    TokenAuthService tokenAuthService;
    @Autowired
    ObjectMapper objectMapper;
    @Autowired
    BackClientService backClientService;
    @Autowired
    CachedCalls cachedCalls;

    /**
     * Written by the test thread and read by the handler on the request thread, so the field is
     * volatile to make each write visible to the next request.
     */
    volatile float progress = 0.25f;
    /**
     * Set by the form action on the request thread and read by the test afterwards.
     */
    volatile String processedText;

    @BeforeAll
    void registerHandlers(@Autowired TableHandlerService tables, @Autowired ChartTimestampHandlerService charts,
                          @Autowired ProgressBarService progressBars, @Autowired FormActionService formActions) {
        tables.registration(new TableHandler() {
            public String name() { return "users"; }
            public String title() { return "Users"; }
            public String description() { return "All users"; }
            public String[] headers() { return new String[]{"Login"}; }
            public Object[][] rows() { return new Object[][]{{"anna"}, {"boris"}}; }
        });
        charts.registration(new ChartHandler() {
            public String getName() { return "orders"; }
            public String getNameDisplay() { return "Orders"; }
            public String getDescription() { return "Orders"; }
            public LocalDateTime getDefaultFromTime() { return LocalDateTime.of(2026, 1, 1, 0, 0); }
            public LocalDateTime getDefaultToTime() { return LocalDateTime.of(2026, 1, 2, 0, 0); }
            public boolean isAbilityGroupTimestamp() { return true; }
            public List<ChartTimestampModel.ChartPointModel> generate(ChartTimestampModel.GroupType groupType, LocalDateTime from, LocalDateTime to) {
                // Points at from plus 5, 40 and 70 minutes, with values 1, 2 and 4, whatever range
                // is asked for.
                return List.of(point(from.plusMinutes(5), 1), point(from.plusMinutes(40), 2), point(from.plusMinutes(70), 4));
            }
        });
        progressBars.registration(new ProgressBarHandler() {
            public String name() { return "import"; }
            public String description() { return "Import"; }
            public boolean isProcessing() { return progress < 1; }
            public float progress() { return progress; }
        });
        formActions.registration(new FormActionHandler() {
            public String getTitle() { return "Note"; }
            public String getName() { return "note"; }
            public String getDescription() { return "Takes a note"; }
            public String getType() { return "text"; }
            public String getText() { return "draft"; }
            public void processingText(String text) { processedText = text; }
        });
    }

    /**
     * Static so that LibraryRulesTest can build the same points.
     */
    static ChartTimestampModel.ChartPointModel point(LocalDateTime time, long value) {
        ChartTimestampModel.ChartPointModel point = new ChartTimestampModel.ChartPointModel();
        point.setTime(time);
        point.setValue(value);
        return point;
    }

    private ResponseEntity<String> call(HttpMethod method, String path, String body) {
        return AgentApplicationTest.call(rest, method, path, tokenAuthService.getToken(), body);
    }

    private JsonNode json(String path) throws Exception {
        ResponseEntity<String> response = call(HttpMethod.GET, path, null);
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
        return objectMapper.readTree(response.getBody());
    }

    @Test
    void tablesAreListedAndServedByName() throws Exception {
        JsonNode all = json("/api/table/all");
        assertThat(all).hasSize(1);
        assertThat(all.get(0).get("title").asText()).isEqualTo("Users");
        // The listing is a preview, so rows come back null; only a request by name fills them.
        assertThat(all.get(0).get("rows").isNull()).isTrue();

        // The rows arrive as nested JSON arrays, in row order.
        assertThat(json("/api/table/?name=users").get("rows").toString()).isEqualTo("[[\"anna\"],[\"boris\"]]");
        ResponseEntity<String> unknown = call(HttpMethod.GET, "/api/table/?name=none", null);
        assertThat(unknown.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(unknown.getBody()).contains("Not find table none");
    }

    @Test
    void chartsArePreviewedAndGroupedBySum() throws Exception {
        JsonNode preview = json("/api/chart/timestamp/all/preview").get(0);
        assertThat(preview.get("name").asText()).isEqualTo("orders");
        // The preview's fromTime is the handler's default from time.
        assertThat(preview.get("fromTime").asText()).isEqualTo("2026-01-01T00:00:00");
        assertThat(preview.get("points").isNull()).isTrue();

        // With HOUR and a 10:00 start, points at 10:05 and 10:40 fall in the 10:00 bucket and sum
        // to 1 + 2 = 3, while the point at 11:10 falls in the 11:00 bucket with 4. This gives the
        // two points expected below.
        JsonNode chart = json("/api/chart/timestamp/?name=orders&group=HOUR&from=2026-03-01T10:00:00&to=2026-03-01T12:00:00");
        assertThat(chart.get("fromTime").asText()).isEqualTo("2026-03-01T10:00:00");
        assertThat(chart.get("points").toString())
                .isEqualTo("[{\"time\":\"2026-03-01T10:00:00\",\"value\":3},{\"time\":\"2026-03-01T11:00:00\",\"value\":4}]");

        assertThat(call(HttpMethod.GET, "/api/chart/timestamp/?name=none&from=2026-03-01T10:00:00&to=2026-03-01T12:00:00", null).getStatusCode())
                .isEqualTo(HttpStatus.NOT_FOUND);
        // The test expects an unparsable from time to give 404, the same as an unknown name.
        assertThat(call(HttpMethod.GET, "/api/chart/timestamp/?name=orders&from=yesterday&to=2026-03-01T12:00:00", null).getStatusCode())
                .isEqualTo(HttpStatus.NOT_FOUND);
    }

    @Test
    void progressBarsShowTheHandlersCurrentState() throws Exception {
        // Reset first, because the tests share one instance and their order is not fixed.
        progress = 0.25f;
        assertThat(json("/api/progressbar/all").get(0).get("progress").floatValue()).isEqualTo(0.25f);
        progress = 1f;
        JsonNode bar = json("/api/progressbar/all").get(0);
        assertThat(bar.get("progress").floatValue()).isEqualTo(1f);
        // isProcessing is the handler's progress < 1, so it turns false at exactly 1.
        assertThat(bar.get("isProcessing").asBoolean()).isFalse();
    }

    @Test
    void formActionsAreListedAndProcessed() throws Exception {
        // The listed text is the handler's getText value.
        assertThat(json("/api/form-action/all").get(0).get("text").asText()).isEqualTo("draft");

        // The JSON body picks the handler by name and hands its text to processingText.
        assertThat(call(HttpMethod.POST, "/api/form-action/processing", "{\"name\":\"note\",\"text\":\"call back\"}").getStatusCode())
                .isEqualTo(HttpStatus.OK);
        assertThat(processedText).isEqualTo("call back");
        assertThat(call(HttpMethod.POST, "/api/form-action/processing", "{\"name\":\"none\",\"text\":\"x\"}").getStatusCode())
                .isEqualTo(HttpStatus.NOT_FOUND);
    }

    @Test
    void notificationReachesTheBackServer() {
        // Called directly rather than over HTTP; the request reaches the back server later, hence
        // the await.
        backClientService.newNotification("Disk", "Almost full", NewNotificationModel.Priority.HIGH);

        await().atMost(Duration.ofSeconds(10)).until(() -> !back.at("/agent/notification/new").isEmpty());
        TestBackServer.Received notification = back.at("/agent/notification/new").get(0);
        assertThat(notification.token()).isEqualTo(TestBackServer.SESSION);
        // The test expects this exact JSON, including field order and the enum written as its
        // name.
        assertThat(notification.body()).isEqualTo("{\"title\":\"Disk\",\"description\":\"Almost full\",\"priority\":\"HIGH\"}");
    }

    @Test
    void cachedValueLivesAboutHalfASecond() {
        int first = cachedCalls.next("a");
        assertThat(cachedCalls.next("a")).isEqualTo(first);

        // pollDelay waits 300 ms before the first poll; the test then accepts expiry at any point
        // up to three seconds, after which the counter gives a new value.
        await().pollDelay(Duration.ofMillis(300)).atMost(Duration.ofSeconds(3)).until(() -> cachedCalls.next("a") != first);
    }
}
