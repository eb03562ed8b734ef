package com.wily.introscope.agent.trace;

/**
 * Stand-in for the host monitoring agent's API, not shipped: which nested invocations a tracer
 * sees.
 */
public enum ReentrancyLevel {
	kNone
}
