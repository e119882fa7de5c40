/*
 * Keeps a registry of table handlers keyed by name and turns them into table models for callers.
 * Handlers are added once through registration. Listing builds a short preview of every handler,
 * while a lookup by name builds the full model with headers and rows. The concurrent map is the
 * only shared state.
 */
package ru.cyratia.programagent.lib.service.impl;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

import ru.cyratia.programagent.lib.exc.RequestErrorException;
import ru.cyratia.programagent.lib.model.TableModel;
import ru.cyratia.programagent.lib.model.response.ModelResponse;
import ru.cyratia.programagent.lib.service.TableHandlerService;
import ru.cyratia.programagent.lib.tables.TableHandler;

@Service
@Slf4j
public class TableHandlerServiceImpl implements TableHandlerService {
    /**
     * Keyed by each handler's own name; the registration check keeps one name from being stored
     * twice.
     */
    private final ConcurrentHashMap<String, TableHandler> mapHandlers = new ConcurrentHashMap<>();

    @Override
    public List<TableModel> getAllPreview() {
        return mapHandlers.values().stream().map(this::getPreviewModel).collect(Collectors.toList());
    }

    @Override
    public TableModel get(String name) {
        // An unknown name becomes a request error carrying a NOT_FOUND status instead of a null
        // model.
        if (!mapHandlers.containsKey(name)) { //404
            throw new RequestErrorException(new ModelResponse("Not find table " + name), HttpStatus.NOT_FOUND);
        }
        return getFullModel(mapHandlers.get(name));
    }

    /**
     * Previews leave headers and rows unset, so listing all tables never calls rows() on any
     * handler.
     */
    private TableModel getPreviewModel(TableHandler handler) {
        TableModel model = new TableModel();
        model.setName(handler.name());
        model.setTitle(handler.title());
        model.setDescription(handler.description());
        return model;
    }

    private TableModel getFullModel(TableHandler handler) {
        TableModel model = new TableModel();
        model.setName(handler.name());
        model.setTitle(handler.title());
        model.setDescription(handler.description());
        model.setHeaders(handler.headers());
        model.setRows(handler.rows());
        return model;
    }

    @Override
    public void registration(TableHandler tableHandler) {
        log.info("Registration table handler '{}'", tableHandler.name());
        // A second handler whose name is already present is refused with an exception rather than
        // replacing the first.
        if (mapHandlers.containsKey(tableHandler.name())) {
            throw new RuntimeException(String.format("Table handler %s already registration", tableHandler.name()));
        }
        mapHandlers.put(tableHandler.name(), tableHandler);
    }
}
