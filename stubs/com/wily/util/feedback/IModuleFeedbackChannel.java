package com.wily.util.feedback;

/**
 * Stand-in for the host monitoring agent's API, not shipped: the agent's log.
 */
public interface IModuleFeedbackChannel {

	boolean isDebugEnabled();

	boolean isDebugEnabled(Module module);

	boolean isTraceEnabled();

	void info(String message);

	void error(String message);

	void debug(String message);

	void debug(String message, Throwable throwable);

	void debug(Module module, String message);

	void trace(String message);
}
