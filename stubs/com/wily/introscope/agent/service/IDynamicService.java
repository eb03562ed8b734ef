package com.wily.introscope.agent.service;

import com.wily.introscope.agent.IAgent;

import java.util.Map;

/**
 * Stand-in for the host monitoring agent's API, not shipped: a service the agent starts and stops.
 */
public interface IDynamicService {

	int IAgentService_getServiceVersion();

	void IAgentService_startService(IAgent agent, Map map);

	void IAgentService_stopService(IAgent agent);
}
