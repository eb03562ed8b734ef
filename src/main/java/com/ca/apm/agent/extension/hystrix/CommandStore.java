package com.ca.apm.agent.extension.hystrix;

/**
 * Correlation data held for a created Hystrix command until it executes: the outgoing correlation
 * id taken on the creating thread, the app name and frontend URL of its transaction, and whether
 * the next execution is the command's fallback.
 */
public class CommandStore {

	/**
	 * Fixed when the command is held; only the fallback flag changes afterwards.
	 */
	private final String correlationId;
	private final String appName;
	private final String frontendUrl;
	private boolean fallback = false;

	public CommandStore(String correlationId, String appName, String frontendUrl) {
		this.correlationId = correlationId;
		this.appName = appName;
		this.frontendUrl = frontendUrl;
	}

	public String getCorrelationId() {
		return correlationId;
	}

	public String getAppName() {
		return appName;
	}

	public String getFrontendUrl() {
		return frontendUrl;
	}

	public boolean getFallback() {
		return fallback;
	}

	public void setFallback(boolean fallback) {
		this.fallback = fallback;
	}
}
