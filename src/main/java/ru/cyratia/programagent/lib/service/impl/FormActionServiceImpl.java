/*
 * Keeps form action handlers in a ConcurrentHashMap keyed by handler name. getAllModel copies each
 * handler's text, description, name, type and title into a FormActionModel without the handler
 * itself; the other methods hand out handlers or change the map.
 */
package ru.cyratia.programagent.lib.service.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.cyratia.programagent.lib.form.actions.FormActionHandler;
import ru.cyratia.programagent.lib.model.FormActionModel;
import ru.cyratia.programagent.lib.service.FormActionService;

@Service
public class FormActionServiceImpl implements FormActionService {

    private static final Logger log = LoggerFactory.getLogger(FormActionServiceImpl.class);

    /**
     * The key is the value of getName() taken at registration.
     */
    private final ConcurrentHashMap<String, FormActionHandler> handlers = new ConcurrentHashMap<>();

    @Override
    public List<FormActionModel> getAllModel() {
        return new ArrayList<>(handlers.values()).stream().map(handler -> {
            FormActionModel model = new FormActionModel();
            model.setText(handler.getText());
            model.setDescription(handler.getDescription());
            model.setName(handler.getName());
            model.setType(handler.getType());
            model.setTitle(handler.getTitle());
            return model;
        }).collect(Collectors.toList());
    }

    @Override
    public List<FormActionHandler> getHandlers() {
        return new ArrayList<>(handlers.values());
    }

    @Override
    public FormActionHandler get(String name) {
        // Returns null for an unknown name.
        return handlers.get(name);
    }

    @Override
    public void delete(String name) {
        log.info("Delete form action handler: {}", name);
        // Removing an unknown name does nothing, but the log line is still written.
        handlers.remove(name);
    }

    @Override
    public void registration(FormActionHandler handler) {
        log.info("Registration form action handler: {}", handler.getName());
        // A second handler with the same name replaces the earlier one, unlike chart registration,
        // which keeps the first.
        handlers.put(handler.getName(), handler);
    }
}
