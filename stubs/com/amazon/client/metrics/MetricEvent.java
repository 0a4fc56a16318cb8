/*
 * Stand-in for the device's metrics client: one event of a program and source, with its counters.
 */
package com.amazon.client.metrics;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetricEvent {

    private final String mProgram;
    private final String mSource;
    private final Map<String, Double> mCounters = new LinkedHashMap<>();

    MetricEvent(String program, String source) {
        mProgram = program;
        mSource = source;
    }

    public void addCounter(String name, double value) {
        Double old = mCounters.get(name);
        mCounters.put(name, old == null ? value : old + value);
    }

    @Override
    public String toString() {
        return mProgram + "/" + mSource + " " + mCounters;
    }
}
