/*
 * Checks library pieces directly, without a Spring context: the dialect's JSON type name, how
 * TimestampGroup buckets and orders points, how each handler service treats a duplicate name and a
 * delete, and CacheMap's expiry on overwrite. Handlers are Mockito mocks stubbed only with their
 * name, because the services tell them apart by name here. Chart points come from
 * HostJobsTest.point, so their timestamps go through the same system-zone conversion as in the web
 * tests.
 */
package ru.cyratia.programagent.lib;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.sql.Types;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import ru.cyratia.programagent.lib.chart.ChartHandler;
import ru.cyratia.programagent.lib.chart.TimestampGroup;
import ru.cyratia.programagent.lib.config.WDSDBDialect;
import ru.cyratia.programagent.lib.form.actions.FormActionHandler;
import ru.cyratia.programagent.lib.model.ChartTimestampModel;
import ru.cyratia.programagent.lib.progressbar.ProgressBarHandler;
import ru.cyratia.programagent.lib.service.impl.ChartTimestampHandlerServiceImpl;
import ru.cyratia.programagent.lib.service.impl.FormActionServiceImpl;
import ru.cyratia.programagent.lib.service.impl.ProgressBarServiceImpl;
import ru.cyratia.programagent.lib.service.impl.TableHandlerServiceImpl;
import ru.cyratia.programagent.lib.tables.TableHandler;
import ru.cyratia.programagent.lib.util.CacheMap;

/**
 * The rules the host jobs rest on.
 */
class LibraryRulesTest {

    @Test
    void dialectMapsJsonColumnsToJsonb() {
        // The test expects Types.OTHER to map to the name "jsonb".
        assertThat(new WDSDBDialect().getTypeName(Types.OTHER)).isEqualTo("jsonb");
    }

    @Test
    void timestampGroupBucketsByFlooredIntervalInOrder() {
        LocalDateTime day = LocalDateTime.of(2026, 5, 4, 0, 0);
        // The points are deliberately out of order: +25 h, +1 min and +23 h, with values 4, 1 and
        // 2.
        List<ChartTimestampModel.ChartPointModel> points = List.of(
                HostJobsTest.point(day.plusHours(25), 4), HostJobsTest.point(day.plusMinutes(1), 1), HostJobsTest.point(day.plusHours(23), 2));
        TimestampGroup<ChartTimestampModel.ChartPointModel> group = new TimestampGroup<>();

        List<TimestampGroup.GroupObject<ChartTimestampModel.ChartPointModel>> byHour = group.parse(points, TimestampGroup.TypeParse.HOUR);
        // Each point lands alone in its own hour (00:00, 23:00 and 01:00 the next day), and the
        // first bucket is midnight, so the buckets come back in ascending time order, not input
        // order.
        assertThat(byHour).extracting(g -> g.getGroup().size()).containsExactly(1, 1, 1);
        // The expected value is built through timestamp() as well, so both sides use the same
        // default-zone conversion.
        assertThat(byHour.get(0).getTimestamp()).isEqualTo(HostJobsTest.point(day, 0).timestamp());

        // With NO grouping the input order is kept: 4, 1, 2.
        assertThat(group.parse(points, TimestampGroup.TypeParse.NO)).extracting(g -> g.getGroup().get(0).getValue()).containsExactly(4L, 1L, 2L);
    }

    @Test
    void duplicateNamesThrowForTablesAreRefusedForChartsAndReplaceOthers() {
        TableHandler table = mock(TableHandler.class);
        when(table.name()).thenReturn("t");
        TableHandlerServiceImpl tables = new TableHandlerServiceImpl();
        tables.registration(table);
        // Registering a second table under the same name throws, and the message names it.
        assertThatThrownBy(() -> tables.registration(table)).hasMessageContaining("t");

        ChartHandler chart = mock(ChartHandler.class);
        ChartHandler otherChart = mock(ChartHandler.class);
        when(chart.getName()).thenReturn("c");
        when(otherChart.getName()).thenReturn("c");
        ChartTimestampHandlerServiceImpl charts = new ChartTimestampHandlerServiceImpl();
        // For charts the first registration wins: the second returns false and is not stored.
        assertThat(charts.registration(chart)).isTrue();
        assertThat(charts.registration(otherChart)).isFalse();
        assertThat(charts.getAll()).containsExactly(chart);

        ProgressBarHandler bar = mock(ProgressBarHandler.class);
        ProgressBarHandler otherBar = mock(ProgressBarHandler.class);
        when(bar.name()).thenReturn("p");
        when(otherBar.name()).thenReturn("p");
        ProgressBarServiceImpl bars = new ProgressBarServiceImpl();
        bars.registration(bar);
        bars.registration(otherBar);
        // For progress bars a later handler with the same name replaces the earlier one.
        assertThat(bars.getHandlers()).containsExactly(otherBar);

        FormActionHandler action = mock(FormActionHandler.class);
        FormActionHandler otherAction = mock(FormActionHandler.class);
        when(action.getName()).thenReturn("f");
        when(otherAction.getName()).thenReturn("f");
        FormActionServiceImpl actions = new FormActionServiceImpl();
        actions.registration(action);
        actions.registration(otherAction);
        // Form actions also replace by name; get returns the latest handler.
        assertThat(actions.get("f")).isSameAs(otherAction);
    }

    @Test
    void deleteRemovesOnlyTheNamedHandler() {
        ProgressBarHandler bar = mock(ProgressBarHandler.class);
        when(bar.name()).thenReturn("p");
        ProgressBarServiceImpl bars = new ProgressBarServiceImpl();
        bars.registration(bar);
        // Deleting a name that was never registered changes nothing.
        bars.delete("other");
        assertThat(bars.getHandlers()).containsExactly(bar);
        bars.delete("p");
        assertThat(bars.getAllModel()).isEmpty();

        FormActionHandler action = mock(FormActionHandler.class);
        when(action.getName()).thenReturn("f");
        FormActionServiceImpl actions = new FormActionServiceImpl();
        actions.registration(action);
        actions.delete("f");
        assertThat(actions.get("f")).isNull();
        assertThat(actions.getAllModel()).isEmpty();
    }

    @Test
    void cacheMapTakesACoarseUnitAndAPutRenewsAnExpiredKey() throws InterruptedException {
        // The first put passes 0 as its third argument, and the plain put that follows must
        // replace that value under the same key; after 500 ms, within the one-second duration
        // given to the constructor, the new value is still served.
        CacheMap<String, String> cache = new CacheMap<>(1, TimeUnit.SECONDS);
        cache.put("k", "old", 0);
        cache.put("k", "new");
        Thread.sleep(500);
        assertThat(cache.get("k")).isEqualTo("new");
    }
}
