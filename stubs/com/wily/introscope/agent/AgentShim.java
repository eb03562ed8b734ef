/*
 * Gives the JVM one agent, made on first use under the class lock, whose profile and configuration
 * are the JVM's system properties.
 */
package com.wily.introscope.agent;

import com.wily.util.feedback.ConsoleFeedbackChannel;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;
import com.wily.util.properties.hot.ConfigurationManager;

import java.util.Properties;

/**
 * Stand-in for the host monitoring agent's API, not shipped: hands out the JVM's one agent, made
 * on first use. Its profile is the JVM's system properties.
 */
public class AgentShim {

	private static IAgent agent;

	private AgentShim() {
	}

	public static synchronized IAgent getAgent() throws AgentNotAvailableException {
		if (agent == null) {
			agent = new StandInAgent();
		}
		return agent;
	}

	private static class StandInAgent implements IAgent {

		private final Properties profile = System.getProperties();
		private final IModuleFeedbackChannel feedback = new ConsoleFeedbackChannel();
		private final Module module = new Module("Agent");
		private final ConfigurationManager configurationManager = new ConfigurationManager(profile);
		private final DataAccumulatorFactory dataAccumulatorFactory = new DataAccumulatorFactory();

		public ConfigurationManager IAgent_getConfigurationManager() {
			return configurationManager;
		}

		public IModuleFeedbackChannel IAgent_getModuleFeedback() {
			return feedback;
		}

		public Module IAgent_getModule() {
			return module;
		}

		public Object IAgent_getStringLocalizer() {
			return null;
		}

		public Properties IAgent_getIndexedProperties() {
			return profile;
		}

		public DataAccumulatorFactory IAgent_getDataAccumulatorFactory() {
			return dataAccumulatorFactory;
		}
	}
}
