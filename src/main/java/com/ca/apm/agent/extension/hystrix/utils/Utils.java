package com.ca.apm.agent.extension.hystrix.utils;

import com.wily.introscope.agent.AgentNotAvailableException;
import com.wily.introscope.agent.AgentShim;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.async.AsyncVirtualStack;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.util.ReflectionLookupException;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.feedback.DelegatingFeedbackChannel;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;

import java.lang.reflect.InvocationTargetException;

/**
 * Utility class for helper methods.
 *
 */
public class Utils {

	/** Module used for messages. */
	private static final Module MODULE = new Module("Hystrix");
	public static final String KEY_ROUTE_ID = "routeId";
	
	/** Name of the exchange attribute containing the gateway route. */
	private static final String GATEWAY_ROUTE_ATTR = "org.springframework.cloud.gateway.support.ServerWebExchangeUtils.gatewayRoute";
	
	public static final String NO_VALUE = "NOT";
	
	/** Agent message feedback channel. */
	private static IModuleFeedbackChannel log = null;

	/**
	 * Private constructor for utility class. Prevents instantiation.
	 */
	private Utils() {
	}

	public static String getRouterDetails(IAgent agent, InvocationData data) {
		String route = "Spring Cloud Gateway|Routers";
		
		String routeId = getRouteProperty(agent, data);
		if (routeId == null) {
			return null;
		} else {
			// NO_VALUE is treated like a missing route, so no router name is built.
			if (routeId.equals(NO_VALUE)) {
				return null;
			} else {
				// For a route id of "r1" the result is "Spring Cloud Gateway|Routers|r1".
				route += "|" + routeId;
			}
		}
		
		return route;
	}

	/**
	 * Looks up the routeId from the AsyncVirtualStack
	 * 
	 * @param agent the agent
	 * @param data the invocation data
	 * @return the routeId, or null if none was found
	 */
	public static String getRoutePropertyFromAsync(IAgent agent, InvocationData data) {

		AsyncVirtualStack asyncStack = AsyncVirtualStack.getInstance(agent);
		return asyncStack.getComponentDecoratedWithParam(data, KEY_ROUTE_ID, "Frontend component");
	}

	/**
	 * Extracts the route name
	 * @return routeId
	 */
	public static String getRouteProperty(IAgent agent, InvocationData data) {

		String routeId = null;
		
		// Get the route id for any component from AsyncVirtualStack
		routeId = getRoutePropertyFromAsync(agent, data);
		// A route id found on the async stack wins over the command's exchange.
		if (routeId != null){
			return routeId;
		}
		
		// Otherwise read the route from the exchange of the invoked command
		
		Object routeHystrixCommand = data.getInvocationObject();
		Object exchange = null;
		
		// Only RouteHystrixCommand instances are handled
		if (routeHystrixCommand.getClass().getName().equals("org.springframework.cloud.gateway.filter.factory.HystrixGatewayFilterFactory$RouteHystrixCommand")) {
			try {
				exchange = ReflectionUtils.getFieldValueOfObject(routeHystrixCommand.getClass(), routeHystrixCommand,"exchange");
			} catch (NoSuchFieldException e) {
				printExceptionMessage(e);
			} catch (IllegalAccessException e) {
				printExceptionMessage(e);
			}
			
			// If the field lookup failed, exchange stays null and getRoute is passed null.
			routeId = getRoute(exchange); // Look up route directly.
			
		} 
		
		return routeId;

	}
	
	public static String getRoute(Object exchange) {
		String routeId = null;
		Object routeObj = null;
		
		try {
			// Reflection failures are only logged at debug level; routeObj then stays null and
			// null is returned.
			routeObj = ReflectionUtils.invokeMethodOnObject(exchange, "getRequiredAttribute", new Class[] { String.class }, new Object[] { GATEWAY_ROUTE_ATTR });
		} catch (SecurityException e) {
			printExceptionMessage(e);
		} catch (IllegalArgumentException e) {
			printExceptionMessage(e);
		} catch (NoSuchMethodException e) {
			printExceptionMessage(e);
		} catch (IllegalAccessException e) {
			printExceptionMessage(e);
		} catch (InvocationTargetException e) {
			printExceptionMessage(e);
		}
		
		if (routeObj != null) {
			// String.valueOf turns a null id into the text "null" rather than a null reference.
			routeId = String.valueOf(invokeMethod(routeObj, "getId", log));
		}
		
		return routeId;
	}
	
	public static Object invokeMethod(Object object, String methodName, IModuleFeedbackChannel logLocal) {
		Object result = null;
		// A null target returns null without attempting reflection.
		if (object == null) {
			return null;
		}
		try {
			result = ReflectionUtils.invokeMethodOnObject(object, methodName, true, logLocal);
		} catch (IllegalAccessException e) {
			printExceptionMessage(e);
		} catch (InvocationTargetException e) {
			printExceptionMessage(e);
		} catch (ReflectionLookupException e) {
			printExceptionMessage(e);
		}
		return result;
	}

	public static void printExceptionMessage(Exception e) {
		// log is assigned only by getLogger, so this assumes getLogger has already been called.
		if (log.isDebugEnabled())
			log.debug(e.getMessage());
	}

	public static IModuleFeedbackChannel getLogger() {
		IAgent agent = getAgent();
		if (agent != null) {
			// The channel is rebuilt on every call and stays null when no agent is available, so
			// callers may receive null.
			log = new DelegatingFeedbackChannel(agent.IAgent_getModuleFeedback(), MODULE);
		}
		return log;
	}

	public static IAgent getAgent() {
		IAgent agent = null;
		try {
			// A missing agent is swallowed here and reported to callers as null.
			agent = AgentShim.getAgent();
		} catch (AgentNotAvailableException e) {
			// This should never occur since we will be running
			// within an agent JVM.
		}
		return agent;
	}

}
