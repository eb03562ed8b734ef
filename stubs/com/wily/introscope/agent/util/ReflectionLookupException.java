package com.wily.introscope.agent.util;

/**
 * Stand-in for the host monitoring agent's API, not shipped: a method that was looked up is not
 * there.
 */
public class ReflectionLookupException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReflectionLookupException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
