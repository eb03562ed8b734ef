package com.wily.introscope.agent;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the host monitoring agent's API, not shipped: the agent's counters by metric name.
 */
public class DataAccumulatorFactory {

	private final ConcurrentMap<String, AtomicLong> counters = new ConcurrentHashMap<String, AtomicLong>();

	public ILongIntervalCounterDataAccumulator safeGetLongIntervalCounterDataAccumulator(String metricName) {
		final AtomicLong counter = counter(metricName);
		return new ILongIntervalCounterDataAccumulator() {
			public void ILongIntervalCounterDataAccumulator_addSingleIncident() {
				counter.incrementAndGet();
			}
		};
	}

	/** The host reads a counter by its metric name. */
	public long count(String metricName) {
		return counter(metricName).get();
	}

	private AtomicLong counter(String metricName) {
		counters.putIfAbsent(metricName, new AtomicLong());
		return counters.get(metricName);
	}
}
