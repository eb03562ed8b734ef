/*
 * Agent service whose start hook logs a message and initialises ClampConfiguration with the agent;
 * its stop hook does nothing.
 */
package com.ca.apm.agent.extension.hystrix;

import com.ca.apm.agent.extension.hystrix.utils.Utils;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.service.IDynamicService;
import com.wily.util.feedback.IModuleFeedbackChannel;

import java.util.Map;

/**
 * Service that initialises the Clamp configuration when the agent starts it.
 * 
 */
public class HystrixUtilityService implements IDynamicService {

	public static final IModuleFeedbackChannel log = Utils.getLogger();

	/**
	 * Value returned to the agent as this service's version.
	 */
	private static final int VERSION = 2;

	@Override
	public int IAgentService_getServiceVersion() {
		return VERSION;
	}

	@Override
	public void IAgentService_startService(IAgent agent, Map map) {
		log.info("HystrixUtilityService started");
		
		// The map passed to the start hook is not used here.
		ClampConfiguration.init(agent);
		
	}

	@Override
	public void IAgentService_stopService(IAgent agent) {
		
	}

}
