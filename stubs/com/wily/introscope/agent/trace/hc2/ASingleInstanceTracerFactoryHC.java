/*
 * Keeps only the constructor's agent, returned by getAgent, and ignores its other arguments;
 * subclasses supply the trace callbacks.
 */
package com.wily.introscope.agent.trace.hc2;

import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.IStackElement;
import com.wily.introscope.agent.trace.ITracer;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.trace.ReentrancyLevel;
import com.wily.introscope.agent.trace.cas.ITransactionElement;
import com.wily.util.properties.AttributeListing;

/**
 * Stand-in for the host monitoring agent's API, not shipped: base of a tracer that keeps its agent.
 */
public abstract class ASingleInstanceTracerFactoryHC implements ITracer {

	private final IAgent agent;

	public ASingleInstanceTracerFactoryHC(IAgent agent, AttributeListing parameters, ProbeIdentification probe,
			Object sampleTracedObject) {
		this.agent = agent;
	}

	public IAgent getAgent() {
		return agent;
	}

	public abstract void doOnStartTrace(int tracerIndex, IStackElement stack, ITransactionElement transactionElement);

	public abstract void doOnEndTrace(int tracerIndex, IStackElement stack, ITransactionElement transactionElement);

	protected abstract void doOnAbortedTransactionEndTrace(int tracerIndex, IStackElement stack);

	public abstract ReentrancyLevel ITracerFactory_getReentrancyLevel();
}
