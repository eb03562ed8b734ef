package com.wily.introscope.agent.async;

import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.blame.VirtualStack;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.cas.ITransactionElement;
import com.wily.introscope.agent.trace.hc2.WilyTransactionElement;

/**
 * Stand-in for the host monitoring agent's API, not shipped: parameters that the host decorates a
 * thread's frontend component with.
 */
public class AsyncVirtualStack {

	private static final AsyncVirtualStack INSTANCE = new AsyncVirtualStack();

	public static AsyncVirtualStack getInstance(IAgent agent) {
		return INSTANCE;
	}

	/** Decorates the current thread's frontend component with a parameter. */
	public void decorateFrontendComponent(String key, String value) {
		((WilyTransactionElement) VirtualStack.frontend()).getParameters().put(key, value);
	}

	/** The parameter's value on the invocation's frontend component, or null. */
	public String getComponentDecoratedWithParam(InvocationData data, String key, String componentType) {
		ITransactionElement frontend = data.getLastFrontendCursor() != null ? data.getLastFrontendCursor() : VirtualStack.frontend();
		return frontend instanceof WilyTransactionElement ? ((WilyTransactionElement) frontend).getParameters().get(key) : null;
	}
}
