/*
 * Fills the {appname} and {frontendurl} tags of a metric name from values that
 * CommandExecutionTracer put on the invocation data, then passes the result through
 * ReflectionUtils.formatToBeResourceSafe. A missing or empty app name becomes "Hystrix", and a
 * missing frontend URL falls back to the probe's runtime simple class name.
 */
package com.ca.apm.agent.extension.hystrix;

import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.INameFormatter;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.StringUtils;
import com.wily.util.feedback.IModuleFeedbackChannel;

/**
 * This class is for name formatting 
 * 
 *
 */
public class CommandExecutionNameFormatter implements INameFormatter {

	/**
	 * Keys shared with CommandExecutionTracer, which stores the values from the command's
	 * CommandStore under them when the trace starts.
	 */
	public static final String APP_NAME = "APP_NAME";
	public static final String FRONTEND_URL = "FRONTEND_URL";

	private static final String APPLICATION_NAME_PROPERTY = "introscope.agent.hystrix.application.name";
	private static final String APP_NAME_TAG = "{appname}";
	private static final String FRONTEND_URL_TAG = "{frontendurl}";
	private final IAgent agent;

	private final IModuleFeedbackChannel log;

	public CommandExecutionNameFormatter(IAgent agent) {
		this.agent = agent;
		this.log = agent.IAgent_getModuleFeedback();
	}

	@Override
	public String INameFormatter_format(String name, InvocationData data) {

		String appName = agent.IAgent_getIndexedProperties().getProperty(APPLICATION_NAME_PROPERTY);

		if (log.isDebugEnabled()) {
			log.debug("Application Name derived from profile in RunNameFormatter " + appName);
		}
		appName = data.get(APP_NAME) == null ? null : (String) data.get(APP_NAME);
		String frontendUrl = data.get(FRONTEND_URL) == null ? null : (String) data.get(FRONTEND_URL);

		if (StringUtils.isEmpty(appName)) {
			appName = "Hystrix";
		}
		if (log.isDebugEnabled()) {
			log.debug("appname from cache=" + appName + "] frontend URl" + frontendUrl);
		}
		if (name.contains(APP_NAME_TAG)) {
			name = name.replace(APP_NAME_TAG, appName);
		}
		// Example: with no FRONTEND_URL on the data and a runtime simple class name Cmd, the name
		// X|{frontendurl} becomes X|Cmd before the resource-safe formatting.
		if (name.contains(FRONTEND_URL_TAG)) {
			if (StringUtils.isEmpty(frontendUrl)) {
				frontendUrl = data.getProbeInformation().getProbeIdentification().getRuntimeSimpleClassName();
			}
			name = name.replace(FRONTEND_URL_TAG, frontendUrl);
		}

		return ReflectionUtils.formatToBeResourceSafe(name);

	}
}
