package com.wily.introscope.agent.trace.hc2;

import com.wily.introscope.agent.trace.cas.ITransactionElement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host monitoring agent's API, not shipped: a traced component with its resource
 * and component names, a frontend or not, and the parameters the host decorated it with.
 */
public class WilyTransactionElement implements ITransactionElement {

	private final String resourceName;
	private final String componentName;
	private final boolean frontend;
	private final Map<String, String> parameters = new ConcurrentHashMap<String, String>();

	public WilyTransactionElement(String resourceName, String componentName, boolean frontend) {
		this.resourceName = resourceName;
		this.componentName = componentName;
		this.frontend = frontend;
	}

	public String getResourceName() {
		return resourceName;
	}

	public String getComponentName() {
		return componentName;
	}

	public boolean isFrontend() {
		return frontend;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	@Override
	public String toString() {
		return resourceName;
	}
}
