/*
 * Registers two hot configuration properties with the agent's configuration manager: the command
 * clamp, default 1000, and the correlation switch, default true. Their current values are kept in
 * static fields that other classes read through the getters. Each property's set override writes
 * the new value into its field and logs it at debug level, so later changes to the properties
 * reach the fields. init must run first; before it the clamp reads 0 and correlation reads true.
 */
package com.ca.apm.agent.extension.hystrix;

import com.wily.introscope.agent.IAgent;
import com.wily.util.feedback.Module;
import com.wily.util.properties.hot.BooleanConfigurationProperty;
import com.wily.util.properties.hot.ConfigurationManager;
import com.wily.util.properties.hot.IntegerConfigurationProperty;

public class ClampConfiguration {

	public static final String INTROSCOPE_AGENT_HYSTRIX_COMMAND_CLAMP = "introscope.agent.hystrix.command.clamp";
	public static final int HYSTRIX_COMMAND_CLAMP_HOT_PROPERTY_DEFAULT_VALUE = 1000;
	private static final Module module = new Module("spring-cloud");
	private static final String INTROSCOPE_AGENT_HYSTRIX_CORRELATION_ENABLED = "introscope.agent.hystrix.correlation.enabled";

	private static IAgent fAgent;
	/**
	 * Makes repeated init calls register the properties only once, although fAgent is replaced on
	 * every call.
	 */
	private static boolean initialized = false;
	/**
	 * CommandHolder.storeCommandItem compares the stored-command count against this with <=, so
	 * with 1000 a command is still stored while the count is 1000, letting the count reach 1001.
	 */
	private static int hystrixCommandClampValue;
	/**
	 * Volatile so that a value written by the property callback is visible to tracer threads; both
	 * tracers' ITracerFactory_isShutoff return its negation.
	 */
	private static volatile boolean isHystrixCorrelationEnabled = true;

	private ClampConfiguration() {
		
	}
	
	public static int getHystrixCommandClampValue() {
		return hystrixCommandClampValue;
	}

	public static boolean isHystrixCorrelationEnabled() {
		return isHystrixCorrelationEnabled;
	}

	public static void init(IAgent agent) {
		fAgent = agent;
		if(!initialized) {
			initialize();
			initialized = true;
		}
			
	}
	
	private static void initialize() {
		ConfigurationManager configManager = fAgent.IAgent_getConfigurationManager();
		
		IntegerConfigurationProperty hystrixThreadClampProperty = new IntegerConfigurationProperty(
				INTROSCOPE_AGENT_HYSTRIX_COMMAND_CLAMP, HYSTRIX_COMMAND_CLAMP_HOT_PROPERTY_DEFAULT_VALUE,
				"Clamp for number of parallel commands correlated by Hystrix", "", true, true,
				fAgent.IAgent_getModuleFeedback(), fAgent.IAgent_getModule(), fAgent.IAgent_getStringLocalizer()) {
			@Override
			public void set(Object newValue) {
				hystrixCommandClampValue = (Integer) newValue;
				if(fAgent.IAgent_getModuleFeedback().isDebugEnabled(module)){
					fAgent.IAgent_getModuleFeedback().debug(module, "Hystrix Thread metric clamp value set at: " + hystrixCommandClampValue);
				}
			}
		};
		configManager.add(hystrixThreadClampProperty, true);
		
		BooleanConfigurationProperty enableHystrixExtension = new BooleanConfigurationProperty(
				INTROSCOPE_AGENT_HYSTRIX_CORRELATION_ENABLED, Boolean.TRUE, fAgent.IAgent_getModuleFeedback(),
				fAgent.IAgent_getModule(), fAgent.IAgent_getStringLocalizer()) {
			@Override
			public void set(Object value) {
				isHystrixCorrelationEnabled = (Boolean) value;
				if(fAgent.IAgent_getModuleFeedback().isDebugEnabled(module)){
					fAgent.IAgent_getModuleFeedback().debug(module, "Hystrix Correlation enabled property is : " + isHystrixCorrelationEnabled);
				}
			}

		};
		configManager.add(enableHystrixExtension, true);
	}

	
}
