package com.ca.apm.agent.extension.hystrix;

import com.ca.apm.agent.extension.hystrix.utils.Utils;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.util.feedback.IModuleFeedbackChannel;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Static store that passes correlation data from the thread that creates a Hystrix command to the
 * thread that executes it, keyed by the command object.
 */
public class CommandHolder {
	

	public static final IModuleFeedbackChannel log = Utils.getLogger();
	
	/**
	 * Metric path for the Invoked and Executed counters, for example "R|Hystrix|Command:Invoked"
	 * with router prefix "R".
	 */
	private static final String HYSTRIX_SUPPORTABILITY_CORRELATION_TRACKING = "Hystrix|Command";
	
	private static final String INVOKED = ":Invoked";
	private static final String EXECUTED = ":Executed";
	
	private static final ConcurrentMap<Object, CommandStore> commandMap = new ConcurrentHashMap<Object, CommandStore>();
	private static final AtomicLong commandsCount = new AtomicLong(0);
	
	private CommandHolder() {
	}

	/**
	 * Stores the command (Hystrix invocation) to be used later when the command executes.
	 * Based on the Clamp configuration, it checks whether to store in the CommandMap or not.
	 * @param command Hystrix invocation
	 * @param commandStore related data derived from the transaction
	 */
	static void storeCommandItem(Object command, IAgent agent, CommandStore commandStore, InvocationData data) {
		if(agent.IAgent_getModuleFeedback().isTraceEnabled()){
			agent.IAgent_getModuleFeedback().trace("CommandHolder.storeCommandItem() called, command = " + command + ", commandStore = " + commandStore.getCorrelationId() + " Metric Clamp count = " + commandsCount.get());
		}
		
		StringBuilder metricNameComponents = new StringBuilder();

		getHystrixMetricPath(metricNameComponents, agent,data);

		metricNameComponents.append(INVOKED);
		String metricName = metricNameComponents.toString();
		// The Invoked counter is incremented for every call, even when the clamp later stops the
		// command from being stored.
		agent.IAgent_getDataAccumulatorFactory().safeGetLongIntervalCounterDataAccumulator(metricName).ILongIntervalCounterDataAccumulator_addSingleIncident();

		
		// Uses <= with a separate get and increment, so concurrent callers can go a little past
		// the clamp; with clamp 1000, up to 1001 entries can be stored even by one thread.
		if(commandsCount.get() <= ClampConfiguration.getHystrixCommandClampValue()){
			// putIfAbsent keeps the first stored data for a command and counts each key only once,
			// so duplicates do not inflate the count.
			if(commandMap.putIfAbsent(command, commandStore) == null) {
				commandsCount.getAndIncrement();
			}
				
		} else {
			if(agent.IAgent_getModuleFeedback().isTraceEnabled()){
				agent.IAgent_getModuleFeedback().trace("CommandHolder.storeCommandItem() called, command = " + command + ", commandStore = " + commandStore.getCorrelationId());
				agent.IAgent_getModuleFeedback().trace("CommandHolder.storeCommandItem() -- Metric Clamp reached for thread count" + commandsCount.get());
			}
					
		}
	}

	private static void getHystrixMetricPath(StringBuilder metricNameComponents, IAgent agent, InvocationData data) {
		String routerId = Utils.getRouterDetails(agent,data);
		if(routerId != null){
			metricNameComponents.append(routerId + "|");
		}
		metricNameComponents.append(HYSTRIX_SUPPORTABILITY_CORRELATION_TRACKING);
	}
	
	
	/**
	 * Gets the stored data for the command (Hystrix invocation) from CommandMap and removes it
	 * @param command Hystrix invocation
	 * @return stored data of the command if it persists in the CommandMap, otherwise null
	 */
	static CommandStore lookupCommandItem(Object command, IAgent agent, InvocationData data) {
		if(agent.IAgent_getModuleFeedback().isTraceEnabled()){
			agent.IAgent_getModuleFeedback().trace("CommandHolder.lookupCommandItem() called, command = " + command + " Metric Clamp count = " + commandsCount.get());
		}
		
		CommandStore commandStore = commandMap.get(command);
		// Get and remove are two steps; two threads looking up the same command may both get the
		// store and both decrement the count.
		commandMap.remove(command);
		
		if(commandStore != null){
			// Paired with the increment in storeCommandItem; entries never looked up stay in the
			// map and keep counting toward the clamp.
			commandsCount.getAndDecrement();
			StringBuilder metricNameComponents = new StringBuilder();

			getHystrixMetricPath(metricNameComponents, agent, data);
			
			metricNameComponents.append(EXECUTED);
			String metricName = metricNameComponents.toString();

			agent.IAgent_getDataAccumulatorFactory().safeGetLongIntervalCounterDataAccumulator(metricName).ILongIntervalCounterDataAccumulator_addSingleIncident();

			
			if(agent.IAgent_getModuleFeedback().isTraceEnabled()){
				agent.IAgent_getModuleFeedback().trace(command + " looked up correlationId " + commandStore.getCorrelationId());
			}
		} else {
			if(agent.IAgent_getModuleFeedback().isTraceEnabled()){
				agent.IAgent_getModuleFeedback().trace("CommandHolder.lookupCommandItem() - command not found");
			}
		}
		return commandStore;
	}

	/**
	 * Checks whether the command (Hystrix invocation) is persisted on the CommandMap
	 * @param command Hystrix invocation
	 * @return true if the command persists in the CommandMap
	 */
	static boolean isRegisteredCommand(Object command, IAgent agent) {
		boolean val;
        // commandMap is a final static field that is set at class load, so this check is always
        // true.
        if (commandMap != null) {
            val = commandMap.containsKey(command);
        } else {
            val = false;
        }
		if(agent.IAgent_getModuleFeedback().isTraceEnabled()){
			agent.IAgent_getModuleFeedback().trace("CommandHolder.isRegisteredCommand() - command " + command + (val ? "" : " not") + " found");
		}
	
		return val;
	}

	
}
