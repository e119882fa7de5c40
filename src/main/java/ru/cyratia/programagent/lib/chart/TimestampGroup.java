/*
 * Groups timestamped items into fixed-width buckets counted from zero and returns the groups
 * ordered by bucket start. With NO, each item becomes its own group in input order.
 */
package ru.cyratia.programagent.lib.chart;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

public class TimestampGroup<T extends TimestampGroup.ObjectToTimestamp> {
    public enum TypeParse {
        NO(1),
        MINUTE(1000 * 60),  // minutes -> millis
        HOUR(MINUTE.interval * 60),
        DAY(HOUR.interval * 24),
        WEEK(DAY.interval * 7),
        /**
         * A fixed 31 days, so month buckets are counted from zero and do not follow calendar
         * months.
         */
        MONTH(DAY.interval * 31)
        ;

        private final long interval;

        TypeParse(long interval) {
            this.interval = interval;
        }
    }

    public List<GroupObject<T>> parse(List<T> listData, TypeParse typeParse){
        // This path neither merges nor sorts, so it returns the groups in the caller's order.
        if (typeParse == TypeParse.NO)
            return listData
                    .stream()
                    .map(t -> new GroupObject<>(List.of(t), t.timestamp()))
                    .collect(Collectors.toList());

        HashMap<Long, GroupObject<T>> result = new HashMap<>();
        for (T listDatum : listData) {
            // floorDiv puts negative values in the lower bucket. With HOUR (3,600,000), 7,250,000
            // gives bucket 2, starting at 7,200,000, and -1 gives bucket -1, starting at
            // -3,600,000.
            long timestamp = Math.floorDiv(listDatum.timestamp(), typeParse.interval);
            // Items with the same bucket index share one group, whose timestamp is the bucket
            // start rather than any item's own time.
            GroupObject<T> group = result.computeIfAbsent(timestamp, aLong -> new GroupObject<>(new ArrayList<>(), timestamp * typeParse.interval));
            group.getGroup().add(listDatum);
        }

        // HashMap iteration order is arbitrary, so the groups are sorted by bucket start.
        ArrayList<GroupObject<T>> sorted = new ArrayList<>(result.values());
        sorted.sort(Comparator.comparingLong(GroupObject::getTimestamp));

        return sorted;
    }

    public interface ObjectToTimestamp {
        long timestamp();
    }

    @Getter
    @ToString
    @AllArgsConstructor
    public static class GroupObject<T> {
        private final List<T> group;
        private final long timestamp;
    }

}
