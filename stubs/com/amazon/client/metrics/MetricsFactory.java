/*
 * Stand-in for the device's metrics client: the factory that makes and records metric events.
 */
package com.amazon.client.metrics;

public interface MetricsFactory {

    MetricEvent createMetricEvent(String program, String source);

    void record(MetricEvent event);
}
