/*
 * Traces the execution of a Hystrix command and ties it to the transaction that created it. At
 * start the invoked command is looked up in CommandHolder; only when an entry was stored for it
 * are the stored app name, frontend URL and fallback flag copied onto the invocation data, the
 * data marked as correlated, and the frontend trace run. At finish only correlated invocations are
 * closed, and a non-fallback run that threw stores a new entry so that its fallback execution is
 * correlated as well.
 */
package com.ca.apm.agent.extension.hystrix;

import com.ca.apm.agent.extension.hystrix.utils.Utils;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.IInvocationDataParameterCallback;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.trace.hc2.FrontendTracer;
import com.wily.introscope.agent.transactiontrace.CorrelationId;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.properties.AttributeListing;

import java.lang.reflect.Method;
import java.util.Map;

public class CommandExecutionTracer extends FrontendTracer implements IInvocationDataParameterCallback  {

	
	
	public static final IModuleFeedbackChannel log = Utils.getLogger();

	/**
	 * Its presence on the data tells ITracer_finishTrace that the start ran the frontend trace, so
	 * the super finish is skipped for invocations that were never started.
	 */
	private static final String HYSTRIX_COMMAND_EXECUTION_CORRELATED = "com.wily.hystrix.command.execution.correlated";
	private static final String APPLICATION_NAME = "Application Name";
	private static final String APPLICATION_NAME_PROPERTY = "introscope.agent.hystrix.application.name";
	private static final String APP_NAME = "APP_NAME";
	private static final String FRONTEND_URL = "FRONTEND_URL";
	private static final String IS_FALLBACK = "IsFallback";
	private static final String GET_FALLBACK_ACTION = "getFallbackAction";

	
	
	public CommandExecutionTracer(IAgent agent, AttributeListing parameters, ProbeIdentification probe, Object sampleTracedObject) {
		super(agent, parameters, probe, sampleTracedObject);
	}

	@Override
	public void IInvocationDataParameterCallback_addParameters(InvocationData data, Map parameters) {

		String existingAppName = null;
		if (parameters != null) {
			existingAppName = (String) parameters.get(APPLICATION_NAME);
		}

		// The parameter is set only when it is absent or equal to "application"; any other
		// existing value is kept.
		if (existingAppName == null || "application".equals(existingAppName)) {

			String appName = null;

			if (data.get(APP_NAME) != null) {
				appName = (String) data.get(APP_NAME);
			}
			// The app name stored on the data wins, the agent property is only a fallback, and
			// nothing is put when both are null.
			if (appName == null) {
				appName = getAgent().IAgent_getIndexedProperties().getProperty(APPLICATION_NAME_PROPERTY);
			}

			if (log.isDebugEnabled()) {
				log.debug("Application Name derived from profile in RunBlamePointTracer " + appName + "]"
						+ data.get(APP_NAME));
			}
			if (appName != null && parameters != null) {
				parameters.put(APPLICATION_NAME, appName);
			}

		}

	}
	
	@Override
	public void ITracer_startTrace(int tracerIndex, InvocationData data) {
		
		if(log.isDebugEnabled()){
			log.debug("CommandExecutionTracerHystrixstart");
		}

		try {
			Object command = data.getInvocationObject();
			
			if(log.isTraceEnabled()){
				log.trace("ITracer_startTrace " +  data);
			}

		    // needsToBeReported only checks membership; lookupCommandItem then removes the entry
		    // and decrements the stored-command count, so the same command object is correlated
		    // again only after a new entry is stored for it.
		    if (needsToBeReported(command)) {
		       CommandStore commandStore = CommandHolder.lookupCommandItem(command, getAgent(), data);
		 	  if(commandStore != null){ 
		    		  data.put(APP_NAME, commandStore.getAppName());
			    	  data.put(FRONTEND_URL, commandStore.getFrontendUrl());
			    	  data.put(IS_FALLBACK, commandStore.getFallback());
			    	 

			    	  data.put(HYSTRIX_COMMAND_EXECUTION_CORRELATED, true);
				 
				  new CorrelationId(commandStore.getCorrelationId());
				  super.ITracer_startTrace(tracerIndex, data);
				  if(log.isTraceEnabled()){
					  log.trace("ITracer_startTrace" +  commandStore.getCorrelationId() + " reported");
				  }
				  

		    	  }

		    } else
		    {
		    	if(log.isTraceEnabled()){
		    		log.trace("ITracer_startTrace not reported " +  data);
		    	}
		    }
		 
		} catch (Exception e) {
			log.error("Error getting Thread correlation information: " + e.getMessage());
			if(log.isDebugEnabled())
			{
				log.debug(e.getMessage(),e);
			}
		}

	}
	
	

	protected boolean needsToBeReported(Object workItem) {
		return CommandHolder.isRegisteredCommand(workItem, getAgent());
	}
	
	@Override
    public void ITracer_finishTrace(int tracerIndex, InvocationData data)
    {
		if (data.get(HYSTRIX_COMMAND_EXECUTION_CORRELATED) != null) {
			super.ITracer_finishTrace(tracerIndex, data);
			if(log.isTraceEnabled()){
				
				log.trace("ITracer_finishTrace correlated " +  data);
			}
			
			// Fallback executions end here without the exception check, so they never store a
			// further entry.
			boolean isFallback = (Boolean) data.get(IS_FALLBACK);
			if (isFallback) {
				return;
			}

			if (data.getInvocationReturnValueAsObject() == null && data.getInvocationThrownException() != null) {
				whenExceptionThrown(data);
			}
			
		} else {
			if(log.isTraceEnabled()){
				log.trace("ITracer_finishTrace not correlated " +  data);
			}
		}
    }

	private void whenExceptionThrown(InvocationData data) {
		Object command = data.getInvocationObject();
		Object fallbackAction;
		try {
			// getFallbackAction is looked up on the direct superclass of the command's runtime
			// class; if it is not declared there the lookup throws, the error is logged and
			// nothing is stored.
			Method fallbackActionMethod = command.getClass().getSuperclass()
					.getDeclaredMethod(GET_FALLBACK_ACTION);
			fallbackActionMethod.setAccessible(true);
			fallbackAction = fallbackActionMethod.invoke(command);
		} catch (Exception e) {
			fallbackAction = null;
			log.error("ITracer_finishTrace error getting fallback action");
			if(log.isDebugEnabled())
			{
				log.debug(e.getMessage(),e);
			}
		}

		if (fallbackAction != null) {
			if(log.isTraceEnabled()){
				log.trace("ITracer_finishTrace storing HystrixCommand for fallback execution" +  data);
			}
			// A fresh outgoing correlation id, with the app name and URL taken from the data, is
			// stored under the same command object, so the next start of this tracer on that
			// object finds it.
			CommandStore commandStore = new CommandStore(new CorrelationId().getOutgoingCorrelationIdStrippedForHeader(), (String) data.get(APP_NAME),(String) data.get(FRONTEND_URL));
			CommandHolder.storeCommandItem(command, getAgent(), commandStore, data);

		}
	}

	@Override
	public boolean ITracerFactory_isShutoff() {
		return !ClampConfiguration.isHystrixCorrelationEnabled();
	}
}
