/*
 * Reports this agent's state to a back server through a Retrofit client and forwards notifications
 * to it. When the bean is created it tries to log in. On each health tick, and on each start or
 * stop event, it first checks the login and, if there is none, retries the login instead of
 * sending. Once logged in it builds a Health from the shared ProgramAgent and a fresh ServerData
 * snapshot (host, token, processor count, JVM memory in MiB) and sends it synchronously on the
 * calling thread. Notification requests are built on the caller's thread but executed on a
 * two-thread pool, so callers do not wait for the server.
 */
package ru.cyratia.programagent.lib.service.impl;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

import retrofit2.Call;
import retrofit2.Response;

import ru.cyratia.programagent.lib.back.BackClientProperty;
import ru.cyratia.programagent.lib.back.api.RetrofitClient;
import ru.cyratia.programagent.lib.event.ProgramAgentEventStart;
import ru.cyratia.programagent.lib.event.ProgramAgentEventStop;
import ru.cyratia.programagent.lib.model.Health;
import ru.cyratia.programagent.lib.model.NewNotificationModel;
import ru.cyratia.programagent.lib.model.ServerData;
import ru.cyratia.programagent.lib.model.ServerMemoryJVM;
import ru.cyratia.programagent.lib.model.response.ModelResponse;
import ru.cyratia.programagent.lib.service.BackClientService;
import ru.cyratia.programagent.lib.service.ProgramAgentService;
import ru.cyratia.programagent.lib.service.TokenAuthService;

@Service
public class BackClientServiceImpl implements BackClientService {

    private final static Logger log = LoggerFactory.getLogger(BackClientServiceImpl.class);

    private final RetrofitClient retrofitClient;

    private final BackClientProperty clientProperty;

    private final TokenAuthService tokenAuthService;

    private final ProgramAgentService programAgentService;

    /**
     * Up to two low-priority daemon threads, all named send-to-back; as daemons they do not keep
     * the JVM alive, so a notification still queued at shutdown may not run.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "send-to-back");
        t.setPriority(Thread.MIN_PRIORITY);
        t.setDaemon(true);
        return t;
    });

    /**
     * Runs once after injection; a failed login is logged by message only and does not stop the
     * bean from starting, leaving health() to retry it.
     */
    @PostConstruct
    public void init() {
        log.info("Login to back... {}", clientProperty.getHost());
        try {
            retrofitClient.login();
        } catch (Exception exception) {
            log.error("Login to back server error - {}", exception.getMessage());
        }
        log.info("End client init");
    }

    /**
     * Triggered three ways: by the scheduler one second after startup and then the configured
     * delay (10000 ms by default) after each run ends, and by start and stop events; it blocks on
     * the HTTP call.
     */
    @Override
    @EventListener({ProgramAgentEventStart.class, ProgramAgentEventStop.class})
    @Scheduled(
            initialDelay = 1000,
            fixedDelayString = "${program-agent.client.time-delay-send:10000}"
    )
    public void health() {
        // Without a login this tick only retries the login and returns, so the first report after
        // a successful login waits for the next trigger.
        if (!retrofitClient.isLogin()) {
            init();
            return;
        }
        log.info("Tick health...");
        Health health = createHealth();
        Call<ModelResponse> call = retrofitClient.getBackServerApi().health(health);
        try {
            // Any HTTP status, including error codes, is just logged; only I/O failures reach the
            // catch, where the exception itself is not logged.
            Response<ModelResponse> response = call.execute();
            log.info("Send health: {} / {}", response.code(), response.body());
        } catch (IOException e) {
            log.warn("Error connection to server for me health");
        }
    }

    @Override
    public void newNotification(String title, String description, NewNotificationModel.Priority priority) {
        // Unlike health(), this does not check the login state; the request object is created here
        // on the caller's thread and only its execution goes to the pool.
        Call<ModelResponse> modelResponseCall = retrofitClient
                .getBackServerApi().newNotification(
                        NewNotificationModel.builder()
                                .title(title)
                                .description(description)
                                .priority(priority)
                                .build()
                );
        // Returns without waiting; an IOException is rethrown as a RuntimeException inside the
        // pool task, so it reaches that worker thread's uncaught-exception handling, not the
        // caller.
        executorService.execute(
                () -> {
                    try {
                        Response<ModelResponse> response = modelResponseCall.execute();
                        log.info("Send notification {}, priority={}, result send={}, status={}", title, priority, response.body(), response.code());
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
        );
    }

    /**
     * The agent part is the shared object from ProgramAgentService, so the report shows its status
     * at send time.
     */
    private Health createHealth() {
        Health health = new Health();
        health.setProgramAgentData(programAgentService.getThis());
        health.setServerData(getServerData());
        return health;
    }

    /**
     * The threads field holds the count of available processors, not live threads; the token is
     * whatever TokenAuthService returns now.
     */
    private ServerData getServerData() {
        ServerData serverData = new ServerData();
        serverData.setHostServer(clientProperty.getMyHost());
        serverData.setTokenServer(tokenAuthService.getToken());
        serverData.setThreadsServer(Runtime.getRuntime().availableProcessors());
        serverData.setMemoryJVM(memory());
        return serverData;
    }

    private ServerMemoryJVM memory() {
        Runtime r = Runtime.getRuntime();
        // Byte counts divided by 1048576 give MiB, e.g. 268435456 bytes gives 256.0. Used is total
        // heap minus free heap; native is the memory in use outside the heap (metaspace, code cache).
        double used = (r.totalMemory() - r.freeMemory()) / 1048576.0;
        double total = r.totalMemory() / 1048576.0;
        // maxMemory is the heap limit the JVM may grow to, so it can exceed total; with no limit
        // Runtime returns Long.MAX_VALUE.
        double max = r.maxMemory() / 1048576.0;
        double nativeMemory = ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage().getUsed() / 1048576.0;

        ServerMemoryJVM memoryJvm = new ServerMemoryJVM();
        memoryJvm.setUsed(used);
        memoryJvm.setMax(max);
        memoryJvm.setTotal(total);
        memoryJvm.setNativeMemory(nativeMemory);

        return memoryJvm;
    }

    /**
     * Constructor injection; the executor is not injected but created per instance by its field
     * initializer.
     */
    public BackClientServiceImpl(final RetrofitClient retrofitClient, final BackClientProperty clientProperty, final TokenAuthService tokenAuthService, final ProgramAgentService programAgentService) {
        this.retrofitClient = retrofitClient;
        this.clientProperty = clientProperty;
        this.tokenAuthService = tokenAuthService;
        this.programAgentService = programAgentService;
    }
}
