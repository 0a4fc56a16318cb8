/*
 * Wraps one metrics factory, fetched when the manager is built, and turns each call into a single
 * metric event under the program name "FirePowerSettings" that is recorded at once. Both public
 * methods check the metric name, use the caller's source or fall back to "Fps", add one counter,
 * and record it. When the factory is null, events are dropped without any log.
 */
package com.amazon.firepowersettings;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;

/**
 * The MetricsManager is a wrapper class for recording metrics.
 */
public class MetricsManager {
    /**
     * Null means no factory is available; the create and record paths both check for this and then
     * do nothing.
     */
    private MetricsFactory mMetricsFactoryInstance = null;

    /**
     * Constructor
     * @param context context used to obtain the metrics factory
     */
    public MetricsManager(Context context) {
        mMetricsFactoryInstance = getMetricsFactory(context);
    }

    private MetricsFactory getMetricsFactory(Context context){
        return AndroidMetricsFactoryImpl.getInstance(context);
    }

    public void recordCounterMetric(String source, String counterName){
        // A null or empty name logs an error and records nothing.
        if (TextUtils.isEmpty(counterName)) {
            LogUtils.loge("MetricsManager", "invalid counterName passed");
            return;
        }

        MetricEvent event = null;

        // A null or empty source falls back to the default source "Fps".
        if (!TextUtils.isEmpty(source)) {
            event = createMetricEvent(source);
        } else {
            event = createMetricEvent();
        }

        if (event != null) {
            // Each call adds exactly 1, so a screen visit becomes one event with a count of 1.
            event.addCounter(counterName, 1);
            recordMetric(event);
        }
    }

    public void recordDiscreteValueMetric(String source, String metricName, double value){
        if (TextUtils.isEmpty(metricName)) {
            LogUtils.loge("MetricsManager", "invalid metricName passed");
            return;
        }

        MetricEvent event = null;

        if (!TextUtils.isEmpty(source)) {
            event = createMetricEvent(source);
        } else {
            event = createMetricEvent();
        }

        if (event != null) {
            // The value is stored as a counter, not a timer; a nanosecond difference such as
            // 1200000 arrives here as 1200000.0.
            event.addCounter(metricName, value);
            recordMetric(event);
        }
    }

    private MetricEvent createMetricEvent() {
        return createMetricEvent("Fps");
    }

    private MetricEvent createMetricEvent(String source) {

        if (mMetricsFactoryInstance == null) {
            return null;
        }

        // The program name is fixed, and only the source differs between events.
        return mMetricsFactoryInstance.createMetricEvent("FirePowerSettings",
                source);
    }

    private void recordMetric(MetricEvent event) {
        if (mMetricsFactoryInstance != null) {
            mMetricsFactoryInstance.record(event);
        }
    }
}
