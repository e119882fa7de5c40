/*
 * Keeps chart handlers by name and turns them into ChartTimestampModel objects, either previews
 * without points or full models with points. A full model starts from the preview, replaces its
 * default time range with the requested one and asks the handler for points. If the handler allows
 * grouping, those points are collapsed into time buckets by TimestampGroup, each bucket becoming
 * one point whose value is the sum of its members. Registration keeps the first handler seen for a
 * name.
 */
package ru.cyratia.programagent.lib.service.impl;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.cyratia.programagent.lib.chart.ChartHandler;
import ru.cyratia.programagent.lib.chart.TimestampGroup;
import ru.cyratia.programagent.lib.model.ChartTimestampModel;
import ru.cyratia.programagent.lib.service.ChartTimestampHandlerService;

/**
 * Хранилище хранение тайм-сриз чартов
 */
@Service
public class ChartTimestampHandlerServiceImpl implements ChartTimestampHandlerService {

    private final static Logger log = LoggerFactory.getLogger(ChartTimestampHandlerServiceImpl.class);

    /**
     * Контейнер чартов
     */
    private final ConcurrentHashMap<String, ChartHandler> chartHandlerMap = new ConcurrentHashMap<>();

    /**
     * Throws RuntimeException for an unknown name; a null group type becomes NO before it reaches
     * the handler.
     */
    @Override
    public ChartTimestampModel getModel(ChartTimestampModel.GroupType groupType, String name, LocalDateTime from, LocalDateTime to) throws RuntimeException {
        ChartHandler chartHandler = chartHandlerMap.get(name);
        if (chartHandler == null) {
            throw new RuntimeException("Chart handler not found");
        }
        if (groupType == null) {
            groupType = ChartTimestampModel.GroupType.NO;
        }
        ChartTimestampModel model = createPreview(chartHandler);
        model.setFromTime(from);
        model.setToTime(to);
        model.setIsAbilityGroupTimestamp(chartHandler.isAbilityGroupTimestamp());
        // The handler receives the group type too, and its output is grouped again below when
        // grouping is enabled.
        List<ChartTimestampModel.ChartPointModel> generateData = chartHandler.generate(groupType, from, to);
        model.setPoints(ifIsGroups(chartHandler, generateData, groupType));
        return model;
    }

    /**
     * Если включена возможность группировки, то выполняет
     * @param chartHandler хандлер
     * @param generateData данные без группировки
     * @param groupType тип гр
     * @return сгруппированные данные
     */
    private List<ChartTimestampModel.ChartPointModel> ifIsGroups(ChartHandler chartHandler, List<ChartTimestampModel.ChartPointModel> generateData, ChartTimestampModel.GroupType groupType) {
        // When the handler does not allow grouping, its points return as generated, whatever group
        // type was asked for.
        if (chartHandler.isAbilityGroupTimestamp()) {
            TimestampGroup<ChartTimestampModel.ChartPointModel> groups = new TimestampGroup<>();
            // GroupType maps to TimestampGroup.TypeParse by constant name, so each GroupType
            // constant needs a TypeParse constant of the same name or valueOf throws
            // IllegalArgumentException.
            List<TimestampGroup.GroupObject<ChartTimestampModel.ChartPointModel>> groupObjects = groups.parse(generateData, TimestampGroup.TypeParse.valueOf(groupType.name()));
            generateData = groupObjects.stream()
                    .map(chartPointModelGroupObject -> {
                        ChartTimestampModel.ChartPointModel pointModel = new ChartTimestampModel.ChartPointModel();
                        // The bucket timestamp is epoch milliseconds, converted to local time in
                        // the JVM's default zone.
                        pointModel.setTime(LocalDateTime.ofInstant(Instant.ofEpochMilli(chartPointModelGroupObject.getTimestamp()), ZoneId.systemDefault()));
                        // For example, a bucket holding points with values 3, 5 and 7 becomes one
                        // point with value 15 at the bucket's time.
                        long sum = 0;
                        for (ChartTimestampModel.ChartPointModel modelChartData : chartPointModelGroupObject.getGroup()) {
                            sum += modelChartData.getValue();
                        }
                        pointModel.setValue(sum);
                        return pointModel;
                    }).collect(Collectors.toList());
        }
        return generateData;
    }

    @Override
    public List<ChartTimestampModel> getAllPreviewModel() {
        // Works on a copy of the map's values; previews carry the handlers' default time ranges
        // and no points.
        return new ArrayList<>(chartHandlerMap.values()).stream()
                .map(this::createPreview)
                .collect(Collectors.toList());

    }

    /**
     * Fills every field except the points; getModel then overwrites the time range with the
     * requested one.
     */
    private ChartTimestampModel createPreview(ChartHandler handler) {
        ChartTimestampModel model = new ChartTimestampModel();
        model.setName(handler.getName());
        model.setNameDisplay(handler.getNameDisplay());
        model.setDescription(handler.getDescription());
        model.setFromTime(handler.getDefaultFromTime());
        model.setToTime(handler.getDefaultToTime());
        model.setIsAbilityGroupTimestamp(handler.isAbilityGroupTimestamp());
        return model;
    }

    @Override
    public List<ChartHandler> getAll() {
        // Returns a new list, so changing it does not touch the registry.
        return new ArrayList<>(chartHandlerMap.values());
    }

    @Override
    public boolean registration(ChartHandler chartHandler) {
        // An existing name keeps its first handler; the new one is ignored and false is returned.
        if (chartHandlerMap.containsKey(chartHandler.getName())) {
            return false;
        }
        chartHandlerMap.put(chartHandler.getName(), chartHandler);
        return true;
    }
}
