package com.wily.introscope.agent.trace;

import java.util.Map;

/**
 * Stand-in for the host monitoring agent's API, not shipped: adds to a trace's parameters.
 */
public interface IInvocationDataParameterCallback {

	void IInvocationDataParameterCallback_addParameters(InvocationData data, Map parameters);
}
