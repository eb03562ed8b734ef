package com.wily.introscope.agent.trace;

/**
 * Stand-in for the host monitoring agent's API, not shipped: what the host calls on a tracer, at
 * the start and the finish of a traced invocation, while it is not shut off.
 */
public interface ITracer {

	void ITracer_startTrace(int tracerIndex, InvocationData data);

	void ITracer_finishTrace(int tracerIndex, InvocationData data);

	boolean ITracerFactory_isShutoff();
}
