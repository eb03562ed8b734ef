package com.wily.introscope.agent.trace;

/**
 * Stand-in for the host monitoring agent's API, not shipped: the probe that traced an invocation.
 */
public class ProbeInformation {

	private final ProbeIdentification probeIdentification;

	public ProbeInformation(ProbeIdentification probeIdentification) {
		this.probeIdentification = probeIdentification;
	}

	public ProbeIdentification getProbeIdentification() {
		return probeIdentification;
	}
}
