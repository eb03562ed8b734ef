package com.wily.util.feedback;

/**
 * Stand-in for the host monitoring agent's API, not shipped: a log that files its lines under a
 * module of its own and passes them on.
 */
public class DelegatingFeedbackChannel implements IModuleFeedbackChannel {

	private final IModuleFeedbackChannel delegate;
	private final Module module;

	public DelegatingFeedbackChannel(IModuleFeedbackChannel delegate, Module module) {
		this.delegate = delegate;
		this.module = module;
	}

	public boolean isDebugEnabled() {
		return delegate.isDebugEnabled(module);
	}

	public boolean isDebugEnabled(Module module) {
		return delegate.isDebugEnabled(module);
	}

	public boolean isTraceEnabled() {
		return delegate.isTraceEnabled();
	}

	public void info(String message) {
		delegate.info(module + ": " + message);
	}

	public void error(String message) {
		delegate.error(module + ": " + message);
	}

	public void debug(String message) {
		delegate.debug(module, message);
	}

	public void debug(String message, Throwable throwable) {
		delegate.debug(module + ": " + message, throwable);
	}

	public void debug(Module module, String message) {
		delegate.debug(module, message);
	}

	public void trace(String message) {
		delegate.trace(module + ": " + message);
	}
}
