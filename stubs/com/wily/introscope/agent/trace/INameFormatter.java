package com.wily.introscope.agent.trace;

/**
 * Stand-in for the host monitoring agent's API, not shipped: fills the tags of a metric name.
 */
public interface INameFormatter {

	String INameFormatter_format(String name, InvocationData data);
}
