/*
 * Stand-in for the device's metrics client: instead of uploading, it writes each recorded event
 * (program, source and counters) to the log.
 */
package com.amazon.client.metrics;

import android.content.Context;
import android.util.Log;

public class AndroidMetricsFactoryImpl implements MetricsFactory {

    private static final String TAG = "Metrics";
    private static AndroidMetricsFactoryImpl sInstance;

    public static synchronized MetricsFactory getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AndroidMetricsFactoryImpl();
        }
        return sInstance;
    }

    @Override
    public MetricEvent createMetricEvent(String program, String source) {
        return new MetricEvent(program, source);
    }

    @Override
    public void record(MetricEvent event) {
        Log.i(TAG, "record " + event);
    }
}
