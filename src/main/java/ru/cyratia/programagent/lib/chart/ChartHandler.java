/*
 * Describes a named chart source by its display text, default time window and whether it can group
 * timestamps, and generates its points for a group type and time range.
 */
package ru.cyratia.programagent.lib.chart;

import java.time.LocalDateTime;
import java.util.List;

import ru.cyratia.programagent.lib.model.ChartTimestampModel;

public interface ChartHandler {

    String getName();

    String getNameDisplay();

    String getDescription();

    LocalDateTime getDefaultFromTime();

    LocalDateTime getDefaultToTime();

    boolean isAbilityGroupTimestamp();

    List<ChartTimestampModel.ChartPointModel> generate(ChartTimestampModel.GroupType groupType, LocalDateTime from, LocalDateTime to);

}
