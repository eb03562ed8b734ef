/*
 * Rewrites metric names for a traced Hystrix command. When the {circuit-name} tag is present, it
 * is replaced with the result of name() on the object that getCommandKey returns, both called by
 * reflection on the invoked object, and the router details from Utils.getRouterDetails are put in
 * front, joined by a pipe.
 */
package com.ca.apm.agent.extension.hystrix;

import com.ca.apm.agent.extension.hystrix.utils.Utils;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.INameFormatter;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.StringUtils;
import com.wily.util.feedback.IModuleFeedbackChannel;

/**
 * Replaces the {circuit-name} tag in a metric name with the command key name
 * of the Hystrix command and prefixes the router details when available.
 */
public class AbstractCommandFormatter implements INameFormatter {
	
	public static final IModuleFeedbackChannel log = Utils.getLogger();

	
	private static final String CIRCUIT_NAME = "{circuit-name}";
	
	final IAgent agent;
	
	public AbstractCommandFormatter(IAgent agent) {
		this.agent = agent;
	}
	
	
	@Override
	public String INameFormatter_format(String name, InvocationData data) {
		String methodName = "INameFormatter_format";
		if(log.isDebugEnabled()){
			log.debug(methodName + "start");
		}

		try {
			if (name != null) {
				// The router prefix is only added when the tag is present; a name without it is
				// returned unchanged.
				int circuitIndex = name.indexOf(CIRCUIT_NAME, 0);
					if(circuitIndex >= 0) {

						
					Object command = data.getInvocationObject();

					Object commandKey = ReflectionUtils.invokeMethodOnObject(command, "getCommandKey", new Class[]{}, new Object[]{});
					if(commandKey != null) {
						// If getCommandKey returns null the tag stays in the name, but the prefix
						// is still applied; e.g. prefix R, name A|{circuit-name} and key name Foo
						// give R|A|Foo.
						String circuitName = (String)ReflectionUtils.invokeMethodOnObject(commandKey, "name", new Class[]{}, new Object[]{});
						name = StringUtils.replace(name, CIRCUIT_NAME, circuitName);
					}
						
				 	String scgPrefix = Utils.getRouterDetails(agent, data);

					if (scgPrefix != null)  {
					 	name = scgPrefix + "|" + name;
					}
				}
			}
		} catch (Exception e) {
			// On an exception the partly rewritten name is returned, so a tag already replaced
			// survives even if getRouterDetails throws.
			log.error(e.getMessage());
			if(log.isDebugEnabled()){
				log.debug(e.getMessage(), e);
			}
		}
		
		if(log.isDebugEnabled()){
			log.debug(methodName + "end");
		}
		
		return name; 

	}

	
}
