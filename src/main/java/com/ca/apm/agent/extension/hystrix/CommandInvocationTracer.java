package com.ca.apm.agent.extension.hystrix;

import com.ca.apm.agent.extension.hystrix.utils.Utils;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.blame.VirtualStack;
import com.wily.introscope.agent.trace.IStackElement;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.trace.ReentrancyLevel;
import com.wily.introscope.agent.trace.cas.ITransactionElement;
import com.wily.introscope.agent.trace.hc2.ASingleInstanceTracerFactoryHC;
import com.wily.introscope.agent.trace.hc2.WilyTransactionElement;
import com.wily.introscope.agent.transactiontrace.CorrelationId;
import com.wily.util.StringUtils;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.properties.AttributeListing;

/**
 * Tracer on command creation that records the caller's correlation id, app name and frontend URL
 * for the later execution on another thread.
 */
public class CommandInvocationTracer extends ASingleInstanceTracerFactoryHC {

	public static final String URLS = "|URLs|";
	/**
	 * Length of URLS, "|URLs|"; the two must change together.
	 */
	public static final int URLS_STRING_LENGTH = 6;
	public static final String PATH_SPLITTER = "|";
	public static final IModuleFeedbackChannel log = Utils.getLogger();

	public CommandInvocationTracer(IAgent agent, AttributeListing parameters, ProbeIdentification probe, Object sampleTracedObject) {
		super(agent, parameters, probe, sampleTracedObject);
	}
	
	
	
	/**
	 * Gets the last frontend cursor of the invocation, or else the first one found walking up the stack.
	 * @param data invocation data
	 * @return the last frontend cursor, or null if none is found
	 */
	public static ITransactionElement getLastFrontendCursor(InvocationData data)
	  {
	    ITransactionElement lastFrontendCursor = data.getLastFrontendCursor();
	    if (lastFrontendCursor != null) {
	      return lastFrontendCursor;
	    }
	    // Walks the virtual stack from its top to its root and returns the first frontend cursor
	    // found.
	    for (IStackElement previous = VirtualStack.peek(); previous != null; previous = previous.getParent()) {
	      ITransactionElement previousLastFrontendCursor = previous.getLastFrontendCursor();
	      if (previousLastFrontendCursor != null) {
	        return previousLastFrontendCursor;
	      }
	    }
	    return null;
	  }
	
	/**
	 * Gets Frontend app name by parsing the resource name
	 * The part between "Apps|" and "|URLs" is taken as the app name.
	 * @param resourceName frontend resource name
	 * @return the app name, or an empty string if it cannot be found
	 */
	public static String getFrontendAppName(String resourceName) {
		
		// Null or empty input is returned as is, so callers can get null back.
		if(StringUtils.isEmpty(resourceName)) return resourceName;
		int startIndex = resourceName.indexOf("Apps|");
		int endIndex = resourceName.indexOf("|URLs");
	
		// A match at index 0 is rejected. For "Frontends|Apps|Shop|URLs|/cart" this gives "Shop".
		return (startIndex > 0 && endIndex > startIndex) ? resourceName.substring(startIndex+5, endIndex ) : "";
	}
	
	
	/**
	 * Gets Frontend URL by parsing the resource name
	 * The first path segment after "|URLs|" is taken as the URL.
	 * @param resourceName frontend resource name
	 * @return the URL, or an empty string if it cannot be found
	 */
	public static String getFrontendUrl(String resourceName) {
		if (StringUtils.isEmpty(resourceName)) {
			return resourceName;
		}
		int startIndex = resourceName.indexOf(URLS);
		int endIndex = resourceName.length();
	
		// For "Frontends|Apps|Shop|URLs|/cart|x" the text after "|URLs|" is "/cart|x", and
		// getUrlOnly cuts it to "/cart".
		String url = (startIndex > 0 && endIndex > startIndex) ? 
				resourceName.substring(startIndex + URLS_STRING_LENGTH, endIndex) : "";
	
		return getUrlOnly(url);
	}
	
	/**
	 * Gets the URL only, cutting off anything after the first path splitter
	 */
	public static String getUrlOnly(String url) {
		// A url with no "|" is returned whole; callers never pass null since empty input returns
		// early.
		int pathSplitterIndex = url.indexOf(PATH_SPLITTER);
		if (pathSplitterIndex == -1) {
			return url;
		}
		return url.substring(0, pathSplitterIndex);
	}
	
	
	/**
	 * Gets Frontend app name.
	 * The last path segment of the resource name is taken as the app name.
	 * @param resourceName component resource name
	 * @return the app name
	 */
	public static String getAppName(String resourceName) {

		if(StringUtils.isEmpty(resourceName)) return resourceName;
		// For "A|B|C" this gives "C"; a name with no "|" is returned whole.
		return (resourceName.contains(PATH_SPLITTER)) ? resourceName.substring(resourceName.lastIndexOf(PATH_SPLITTER) + 1) : resourceName;
	}
	
	

	@Override
	public void doOnStartTrace(int tracerIndex, IStackElement stack, ITransactionElement transactionElement) {
		
	}



	@Override
	public void doOnEndTrace(int tracerIndex, IStackElement stack, ITransactionElement transactionElement) {
			
	}

	
	@Override
	public void ITracer_startTrace(int tracerIndex, InvocationData data) {
		
		

		if (log.isDebugEnabled()) {
			log.debug("CommandInvocationTracer ITracer_startTrace Hystrixstart");
		}

	}
	
	@Override
    public void ITracer_finishTrace(int tracerIndex, final InvocationData data)
    {
		if(log.isTraceEnabled()){
			
			log.trace("ITracer_finishTrace " +  data);
		}
		
        VirtualStack virtualStack = new VirtualStack(getAgent());
        // Commands created outside any traced transaction are not stored, since there is no
        // correlation to carry over.
        if (!virtualStack.IBlameStack_isEmpty()) {
        	whenBlameStackIsNotEmpty(data, virtualStack);
		} else {
			if(log.isTraceEnabled()){

				log.trace("ITracer_startTrace blame stack is empty " +  data);
			}

		}
    }



	private void whenBlameStackIsNotEmpty(final InvocationData data, VirtualStack virtualStack) {
		

		// The traced method's return value is the command object, which later becomes the key for
		// the executing thread's lookup.
		Object commandItem = data.getInvocationReturnValueAsObject();

		String appName = "";
		String frontendUrl = "";

		ITransactionElement transactionElement = getLastFrontendCursor(data);
		log.info("Frontend stack element " + transactionElement);

 		if (transactionElement != null) {

 			if (transactionElement instanceof WilyTransactionElement) {

 				String resourceName = ((WilyTransactionElement) transactionElement).getResourceName();

 				log.info("Frontend Resource: " + resourceName);

 				// appName is always empty at this point, so the frontend resource name is always
 				// parsed.
 				if (StringUtils.isEmpty(appName)) {
 					appName = getFrontendAppName(resourceName);

 				}

 				frontendUrl = getFrontendUrl(resourceName);

 			} 

 		} else {
 			// With no frontend cursor, the app name falls back to the last segment of the top
 			// stack element's component name, and the URL stays empty.
 			if (StringUtils.isEmpty(appName) && virtualStack.getTopOfStack().getCursor() != null) {
 				if (virtualStack.getTopOfStack().getCursor() instanceof WilyTransactionElement) {
 					String resourceName = ((WilyTransactionElement) virtualStack.getTopOfStack().getCursor())
 							.getComponentName();
 					log.info("Resource Name: " + resourceName);
 					appName = getAppName(resourceName);
 				}
 			}

 		}

 		if (log.isDebugEnabled()) {
 			log.debug("Frontend Url: " + frontendUrl + " Frontend AppName: " + appName);
 		}

 		// The outgoing correlation id is taken on the creating thread, while its transaction is
 		// still active.
 		CommandStore workStore = new CommandStore(new CorrelationId().getOutgoingCorrelationIdStrippedForHeader(), appName, frontendUrl);
 		CommandHolder.storeCommandItem(commandItem, getAgent(), workStore, data);
		
		if(log.isTraceEnabled()){

			log.trace("ITracer_startTrace blame stack not empty " +  data);
		}
	}



	@Override
	public ReentrancyLevel ITracerFactory_getReentrancyLevel() {
		// kNone means every nested invocation is traced, so each command creation is recorded.
		return ReentrancyLevel.kNone;
	}

	@Override
	public boolean ITracerFactory_isShutoff() {
		return !ClampConfiguration.isHystrixCorrelationEnabled();
	}

	@Override
	protected void doOnAbortedTransactionEndTrace(int tracerIndex, IStackElement stack) {
		// do nothing here.
	}

   
}
