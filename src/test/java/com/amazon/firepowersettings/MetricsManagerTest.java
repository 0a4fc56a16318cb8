/*
 * Checks that metrics recorded by the app reach the metrics client, read back from Robolectric's
 * captured log, where each record is one "record program/source {counters}" line under tag
 * "Metrics". It also checks that records with empty or null names are dropped, each with one error
 * line under tag "MetricsManager".
 */
package com.amazon.firepowersettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.android.service.smartsuspend.SmartSuspendManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MetricsManagerTest {

    /**
     * Keeps only the message text, in logging order, so whole lines can be compared.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void screenCountersAndMeasuredValuesReachMetricsClient() {
        PowerUiStart.registerService(new SmartSuspendManagerService());
        Robolectric.buildActivity(PowerUiActivity.class).setup();

        List<String> records = logs("Metrics");
        assertTrue(records.contains("record FirePowerSettings/PowerUiActivity {PowerManagementScreenCount=1.0}"));
        // The display value is measured at run time, so only the start of the line is checked.
        assertTrue(records.stream().anyMatch(
                record -> record.startsWith("record FirePowerSettings/PowerUiActivity {PowerManagementUiDisplay=")));
    }

    @Test
    public void emptyNamesAreRefusedAndEmptySourceFallsBackToDefault() {
        MetricsManager metrics = new MetricsManager(RuntimeEnvironment.getApplication());

        metrics.recordCounterMetric("PowerUiActivity", "ScreenCount");
        // An empty source is recorded under the default source, while the empty counter name and
        // the null metric name below each yield one error line and no record.
        metrics.recordDiscreteValueMetric("", "TimeTaken", 2.5);
        metrics.recordCounterMetric("PowerUiActivity", "");
        metrics.recordDiscreteValueMetric("PowerUiActivity", null, 1);

        assertEquals(List.of("record FirePowerSettings/PowerUiActivity {ScreenCount=1.0}",
                "record FirePowerSettings/Fps {TimeTaken=2.5}"), logs("Metrics"));
        assertEquals(List.of("invalid counterName passed", "invalid metricName passed"),
                logs("MetricsManager"));
    }
}
