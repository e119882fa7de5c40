package ru.cyratia.programagent.lib.model;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import lombok.Data;

import ru.cyratia.programagent.lib.chart.TimestampGroup;

/**
 * Модель тайм-сриз чарта; points stay null in previews.
 */
@Data
public class ChartTimestampModel {

    private String name;

    private String nameDisplay;

    private String description;

    private LocalDateTime fromTime;

    private LocalDateTime toTime;

    private Boolean isAbilityGroupTimestamp;

    private List<ChartPointModel> points;

    /**
     * Names equal TimestampGroup.TypeParse's, which the service looks up by name.
     */
    public enum GroupType {
        NO, MINUTE, HOUR, DAY, WEEK, MONTH
    }

    @Data
    public static class ChartPointModel implements TimestampGroup.ObjectToTimestamp {

        private LocalDateTime time;

        private long value;

        /**
         * Epoch millis of time in the JVM's default zone.
         */
        @Override
        public long timestamp() {
            return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
    }
}
