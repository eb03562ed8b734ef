package com.wily.introscope.agent.trace.hc2;

import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.ITracer;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.transactiontrace.CorrelationId;
import com.wily.util.properties.AttributeListing;

/**
 * Stand-in for the host monitoring agent's API, not shipped: base of a tracer whose invocation is
 * a frontend transaction of its thread.
 */
public abstract class FrontendTracer implements ITracer {

	private final IAgent agent;

	public FrontendTracer(IAgent agent, AttributeListing parameters, ProbeIdentification probe, Object sampleTracedObject) {
		this.agent = agent;
	}

	public IAgent getAgent() {
		return agent;
	}

	/** Ends the thread's frontend transaction with its incoming correlation id, and clears that id. */
	public void ITracer_finishTrace(int tracerIndex, InvocationData data) {
		agent.IAgent_getModuleFeedback().debug("Frontend transaction ended, incoming correlation id "
				+ CorrelationId.getIncomingCorrelationId());
		CorrelationId.clearIncomingCorrelationId();
	}
}
