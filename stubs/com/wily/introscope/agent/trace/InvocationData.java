package com.wily.introscope.agent.trace;

import com.wily.introscope.agent.trace.cas.ITransactionElement;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host monitoring agent's API, not shipped: one traced invocation. The host
 * builds it with the invocation object, then sets the return value or the thrown exception, and
 * the last frontend cursor; tracers keep values in it between start and finish.
 */
public class InvocationData {

	private final Object invocationObject;
	private final Map<String, Object> values = new HashMap<String, Object>();
	private Object returnValue;
	private Throwable thrownException;
	private ITransactionElement lastFrontendCursor;

	public InvocationData(Object invocationObject) {
		this.invocationObject = invocationObject;
	}

	public Object getInvocationObject() {
		return invocationObject;
	}

	public Object getInvocationReturnValueAsObject() {
		return returnValue;
	}

	public void setInvocationReturnValue(Object returnValue) {
		this.returnValue = returnValue;
	}

	public Throwable getInvocationThrownException() {
		return thrownException;
	}

	public void setInvocationThrownException(Throwable thrownException) {
		this.thrownException = thrownException;
	}

	public ITransactionElement getLastFrontendCursor() {
		return lastFrontendCursor;
	}

	public void setLastFrontendCursor(ITransactionElement lastFrontendCursor) {
		this.lastFrontendCursor = lastFrontendCursor;
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public ProbeInformation getProbeInformation() {
		return new ProbeInformation(new ProbeIdentification(invocationObject.getClass().getSimpleName()));
	}
}
