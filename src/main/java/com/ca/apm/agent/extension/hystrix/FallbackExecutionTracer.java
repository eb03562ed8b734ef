/*
 * When the traced fallback is entered, looks up the correlation record kept for the invoked
 * command object, marks it as a fallback and stores it back through CommandHolder. The finish,
 * start, end and aborted-transaction hooks do nothing, so all the work happens on entry. The
 * tracer reports itself shut off whenever ClampConfiguration says Hystrix correlation is disabled.
 * Any exception while marking is logged, not rethrown.
 */
package com.ca.apm.agent.extension.hystrix;

import com.ca.apm.agent.extension.hystrix.utils.Utils;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.IStackElement;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.trace.ReentrancyLevel;
import com.wily.introscope.agent.trace.cas.ITransactionElement;
import com.wily.introscope.agent.trace.hc2.ASingleInstanceTracerFactoryHC;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.properties.AttributeListing;

public class FallbackExecutionTracer extends
		ASingleInstanceTracerFactoryHC {

	public static final IModuleFeedbackChannel log = Utils.getLogger();

	public FallbackExecutionTracer(IAgent agent, AttributeListing parameters,
			ProbeIdentification probe, Object sampleTracedObject) {
		super(agent, parameters, probe, sampleTracedObject);
	}

	public void ITracer_startTrace(int tracerIndex, InvocationData data) {
		if (log.isDebugEnabled()){
			log.debug("FallbackExecutionTracer ITracer_startTrace Hystrixstart");
		}
		
		if (log.isTraceEnabled()){
			log.trace("ITracer_startTrace " + data);
		}
		try {
			Object command = data.getInvocationObject();
			// Item looked up, set fallback and then save again.
			CommandStore commandStore = CommandHolder.lookupCommandItem(command, getAgent(),data);
			// A null result means no record exists for this command, so there is nothing to mark.
			if (commandStore != null){
				commandStore.setFallback(true);
				CommandHolder.storeCommandItem(command, getAgent(), commandStore, data);
			}
			
		}catch (Exception e) {
			// Catching every Exception keeps a marking failure inside this hook; the full stack
			// trace is written only at debug level.
			log.error("Error setting Fallback marker in correlation information: " + e.getMessage());
			if (log.isDebugEnabled()){
				log.debug(e.getMessage(), e);
			}
		}	
	}

	public void ITracer_finishTrace(int tracerIndex, InvocationData data) {
		
	}
	
	@Override
	public void doOnStartTrace(int tracerIndex, IStackElement stack,ITransactionElement transactionElement) {
		
	}
	
	@Override
	public void doOnEndTrace(int tracerIndex, IStackElement stack,ITransactionElement transactionElement) {
		
	}
	

	@Override
	public ReentrancyLevel ITracerFactory_getReentrancyLevel() {
		return ReentrancyLevel.kNone;
	}
	
    public boolean ITracerFactory_isShutoff()
    {
    	// Returns the inverse of the correlation switch, so disabling Hystrix correlation turns
    	// this tracer off.
    	return !ClampConfiguration.isHystrixCorrelationEnabled();
    }


	@Override
	protected void doOnAbortedTransactionEndTrace(int tracerIndex, IStackElement stack) {
		
	}

}
