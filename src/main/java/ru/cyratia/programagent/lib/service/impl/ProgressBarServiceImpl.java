/*
 * Keeps progress bar handlers keyed by name. getAllModel reads name, description, processing flag
 * and progress from each handler on every call, so the models show current values rather than
 * stored ones.
 */
package ru.cyratia.programagent.lib.service.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.cyratia.programagent.lib.model.ProgressBarModel;
import ru.cyratia.programagent.lib.progressbar.ProgressBarHandler;
import ru.cyratia.programagent.lib.service.ProgressBarService;

@Service
public class ProgressBarServiceImpl implements ProgressBarService {

    private static final Logger log = LoggerFactory.getLogger(ProgressBarServiceImpl.class);

    /**
     * The key is name() read once at registration; if a handler later reports a different name,
     * the key keeps the old one.
     */
    private final ConcurrentHashMap<String, ProgressBarHandler> mapHandlers = new ConcurrentHashMap<>();

    @Override
    public List<ProgressBarHandler> getHandlers() {
        return new ArrayList<>(mapHandlers.values());
    }

    @Override
    public List<ProgressBarModel> getAllModel() {
        // Streams the map's values directly, whereas getHandlers first copies them into a new
        // list.
        return mapHandlers.values()
                .stream()
                .map(handler -> {
                    ProgressBarModel model = new ProgressBarModel();
                    model.setName(handler.name());
                    model.setDescription(handler.description());
                    model.setIsProcessing(handler.isProcessing());
                    model.setProgress(handler.progress());
                    return model;
                })
                .collect(Collectors.toList());
    }

    @Override
    public void delete(String name) {
        // remove returns null for an unknown name, which the log shows as ok = false.
        var remove = mapHandlers.remove(name);
        log.info("Delete progress bar: {} / ok = {}", name, remove != null);
    }

    @Override
    public void registration(ProgressBarHandler handler) {
        log.info("Registration progress bar: {}", handler.name());
        // A second handler with the same name replaces the earlier one.
        mapHandlers.put(handler.name(), handler);
    }
}
