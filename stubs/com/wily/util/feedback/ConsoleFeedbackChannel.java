package com.wily.util.feedback;

/**
 * Stand-in for the host monitoring agent's API, not shipped: the agent's log on standard error.
 * It prints info and error lines; the system property agent.feedback.level set to debug or trace
 * prints those lines too.
 */
public class ConsoleFeedbackChannel implements IModuleFeedbackChannel {

	private static final Module AGENT = new Module("Agent");

	private final String level = System.getProperty("agent.feedback.level", "info");

	public boolean isDebugEnabled() {
		return isTraceEnabled() || "debug".equals(level);
	}

	public boolean isDebugEnabled(Module module) {
		return isDebugEnabled();
	}

	public boolean isTraceEnabled() {
		return "trace".equals(level);
	}

	public void info(String message) {
		print("INFO", AGENT, message);
	}

	public void error(String message) {
		print("ERROR", AGENT, message);
	}

	public void debug(String message) {
		debug(AGENT, message);
	}

	public void debug(String message, Throwable throwable) {
		if (isDebugEnabled()) {
			print("DEBUG", AGENT, message);
			throwable.printStackTrace();
		}
	}

	public void debug(Module module, String message) {
		if (isDebugEnabled()) {
			print("DEBUG", module, message);
		}
	}

	public void trace(String message) {
		if (isTraceEnabled()) {
			print("TRACE", AGENT, message);
		}
	}

	private static void print(String level, Module module, String message) {
		System.err.println("[" + level + "] [" + module + "] " + message);
	}
}
