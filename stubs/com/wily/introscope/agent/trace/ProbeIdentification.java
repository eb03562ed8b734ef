package com.wily.introscope.agent.trace;

/**
 * Stand-in for the host monitoring agent's API, not shipped: names the probed class.
 */
public class ProbeIdentification {

	private final String runtimeSimpleClassName;

	public ProbeIdentification(String runtimeSimpleClassName) {
		this.runtimeSimpleClassName = runtimeSimpleClassName;
	}

	public String getRuntimeSimpleClassName() {
		return runtimeSimpleClassName;
	}
}
