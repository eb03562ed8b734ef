package com.wily.introscope.agent.trace.hc2;

import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.blame.VirtualStack;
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

	/** The parameter of the frontend transaction that holds the incoming correlation id it continues. */
	public static final String CORRELATION_ID = "CorrelationId";

	private final IAgent agent;

	public FrontendTracer(IAgent agent, AttributeListing parameters, ProbeIdentification probe, Object sampleTracedObject) {
		this.agent = agent;
	}

	public IAgent getAgent() {
		return agent;
	}

	/** Begins the thread's frontend transaction; it continues the thread's incoming correlation id, if any. */
	public void ITracer_startTrace(int tracerIndex, InvocationData data) {
		WilyTransactionElement transaction = new WilyTransactionElement(
				"Frontends|" + data.getInvocationObject().getClass().getSimpleName(), "Frontends", true);
		String incoming = CorrelationId.getIncomingCorrelationId();
		if (incoming != null) {
			transaction.getParameters().put(CORRELATION_ID, incoming);
		}
		VirtualStack.push(transaction);
		agent.IAgent_getModuleFeedback().debug("Frontend transaction started, incoming correlation id " + incoming);
	}

	/** Ends the frontend transaction that ITracer_startTrace began on this thread, and clears the incoming id. */
	public void ITracer_finishTrace(int tracerIndex, InvocationData data) {
		if (VirtualStack.peek() == null || VirtualStack.peek().getLastFrontendCursor() == null) {
			throw new IllegalStateException("no frontend transaction was started on this thread");
		}
		agent.IAgent_getModuleFeedback().debug("Frontend transaction ended, incoming correlation id "
				+ CorrelationId.getIncomingCorrelationId());
		VirtualStack.pop();
		CorrelationId.clearIncomingCorrelationId();
	}
}
