package com.wily.introscope.agent;

/**
 * Stand-in for the host monitoring agent's API, not shipped: a counter metric.
 */
public interface ILongIntervalCounterDataAccumulator {

	void ILongIntervalCounterDataAccumulator_addSingleIncident();
}
