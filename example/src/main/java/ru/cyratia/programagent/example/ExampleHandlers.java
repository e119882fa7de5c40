/*
 * Registers four handlers with the agent's registration services once the bean is built: a table,
 * a timestamp chart, a progress bar and a form action. Each handler is an anonymous class that
 * answers every time the agent asks, so the chart's default range and the bar's progress are
 * worked out again from the clock on each call. The form action is the only handler that keeps
 * working after registration: it hands submitted text to backClientService as a medium-priority
 * notification. Separately, the class logs each command event that Spring publishes.
 */
package ru.cyratia.programagent.example;

import jakarta.annotation.PostConstruct;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

import ru.cyratia.programagent.lib.chart.ChartHandler;
import ru.cyratia.programagent.lib.event.ProgramAgentEventCommand;
import ru.cyratia.programagent.lib.form.actions.FormActionHandler;
import ru.cyratia.programagent.lib.model.ChartTimestampModel;
import ru.cyratia.programagent.lib.model.NewNotificationModel;
import ru.cyratia.programagent.lib.progressbar.ProgressBarHandler;
import ru.cyratia.programagent.lib.service.BackClientService;
import ru.cyratia.programagent.lib.service.ChartTimestampHandlerService;
import ru.cyratia.programagent.lib.service.FormActionService;
import ru.cyratia.programagent.lib.service.ProgressBarService;
import ru.cyratia.programagent.lib.service.TableHandlerService;
import ru.cyratia.programagent.lib.tables.TableHandler;

/**
 * Registers one handler of each kind with the agent and logs the commands it receives.
 */
@Component
public class ExampleHandlers {

    private static final Logger log = LoggerFactory.getLogger(ExampleHandlers.class);

    /**
     * Filled by constructor injection; the four registration services are used only inside
     * register, while backClientService is also used later, on every form submission.
     */
    private final TableHandlerService tableHandlerService;
    private final ChartTimestampHandlerService chartTimestampHandlerService;
    private final ProgressBarService progressBarService;
    private final FormActionService formActionService;
    private final BackClientService backClientService;

    public ExampleHandlers(TableHandlerService tableHandlerService, ChartTimestampHandlerService chartTimestampHandlerService,
                           ProgressBarService progressBarService, FormActionService formActionService, BackClientService backClientService) {
        this.tableHandlerService = tableHandlerService;
        this.chartTimestampHandlerService = chartTimestampHandlerService;
        this.progressBarService = progressBarService;
        this.formActionService = formActionService;
        this.backClientService = backClientService;
    }

    @PostConstruct
    public void register() {
        // Each row has one cell for each of the two headers, in header order.
        tableHandlerService.registration(new TableHandler() {
            public String name() { return "users"; }
            public String title() { return "Users"; }
            public String description() { return "Users of the host"; }
            public String[] headers() { return new String[]{"Login", "Role"}; }
            public Object[][] rows() { return new Object[][]{{"anna", "admin"}, {"boris", "operator"}, {"vera", "viewer"}}; }
        });

        chartTimestampHandlerService.registration(new ChartHandler() {
            public String getName() { return "orders"; }
            public String getNameDisplay() { return "Orders"; }
            public String getDescription() { return "Orders every 20 minutes"; }
            // Computed on every call, so the default window is always the three hours ending now.
            public LocalDateTime getDefaultFromTime() { return LocalDateTime.now().minusHours(3); }
            public LocalDateTime getDefaultToTime() { return LocalDateTime.now(); }
            public boolean isAbilityGroupTimestamp() { return true; }

            public List<ChartTimestampModel.ChartPointModel> generate(ChartTimestampModel.GroupType groupType, LocalDateTime from, LocalDateTime to) {
                List<ChartTimestampModel.ChartPointModel> points = new ArrayList<>();
                // The end is inclusive: from 10:00 to 11:00 gives points at 10:00, 10:20, 10:40
                // and 11:00. If from is after to, the list is empty.
                for (LocalDateTime time = from; !time.isAfter(to); time = time.plusMinutes(20)) {
                    ChartTimestampModel.ChartPointModel point = new ChartTimestampModel.ChartPointModel();
                    point.setTime(time);
                    // The value cycles by position: indexes 0, 1, 2 and 3 give 1, 2, 3 and 1.
                    point.setValue(points.size() % 3 + 1);
                    points.add(point);
                }
                return points;
            }
        });

        // Progress is the milliseconds into the current minute divided by 60000f, so 45,000 ms
        // gives 0.75. The value stays below 1, and isProcessing always reports true.
        progressBarService.registration(new ProgressBarHandler() {
            public String name() { return "import"; }
            public String description() { return "Import of the day's files"; }
            public boolean isProcessing() { return true; }
            // Moves from 0 to 1 every minute.
            public float progress() { return System.currentTimeMillis() % 60_000 / 60_000f; }
        });

        formActionService.registration(new FormActionHandler() {
            public String getTitle() { return "Notify"; }
            public String getName() { return "notify"; }
            public String getDescription() { return "Sends the text to the back server as a notification"; }
            public String getType() { return "text"; }
            public String getText() { return ""; }

            // The title is fixed and the submitted text becomes the notification's description,
            // passed on unchanged.
            public void processingText(String text) {
                backClientService.newNotification("Form action notify", text, NewNotificationModel.Priority.MEDIUM);
            }
        });
    }

    /**
     * Spring calls this for each ProgramAgentEventCommand published in the context, and the data
     * is logged as the raw string it arrived as.
     */
    @EventListener
    public void command(ProgramAgentEventCommand event) {
        log.info("Command '{}' with data: {}", event.getName(), event.getData());
    }
}
