package com.wily.introscope.agent;

/**
 * Stand-in for the host monitoring agent's API, not shipped: thrown when no agent runs in the JVM.
 */
public class AgentNotAvailableException extends Exception {

	private static final long serialVersionUID = 1L;
}
