/*
 * Tests that starting the service sets the clamp from the profile and the correlation switch from
 * its default, and that stopping the service leaves the clamp value unchanged.
 */
package com.ca.apm.agent.extension.hystrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ca.apm.agent.extension.hystrix.utils.Utils;

import java.util.HashMap;

import org.junit.Test;

public class HystrixUtilityServiceTest {

	@Test
	public void startInitialisesTheSettingsFromTheProfileOrTheirDefaults() {
		HystrixUtilityService service = new HystrixUtilityService();
		service.IAgentService_startService(Utils.getAgent(), new HashMap<Object, Object>());
		// the clamp from the profile (the pom sets it), the switch by default
		assertEquals(100, ClampConfiguration.getHystrixCommandClampValue());
		assertTrue(ClampConfiguration.isHystrixCorrelationEnabled());
		// The service reports version 2.
		assertEquals(2, service.IAgentService_getServiceVersion());
		service.IAgentService_stopService(Utils.getAgent());
		assertEquals(100, ClampConfiguration.getHystrixCommandClampValue());
	}
}
