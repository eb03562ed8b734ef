package com.wily.introscope.agent;

import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;
import com.wily.util.properties.hot.ConfigurationManager;

import java.util.Properties;

/**
 * Stand-in for the host monitoring agent's API, not shipped: the agent as the extension sees it.
 */
public interface IAgent {

	ConfigurationManager IAgent_getConfigurationManager();

	IModuleFeedbackChannel IAgent_getModuleFeedback();

	Module IAgent_getModule();

	Object IAgent_getStringLocalizer();

	/** The agent profile. */
	Properties IAgent_getIndexedProperties();

	DataAccumulatorFactory IAgent_getDataAccumulatorFactory();
}
