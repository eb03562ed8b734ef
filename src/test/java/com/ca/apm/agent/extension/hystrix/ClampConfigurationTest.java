/*
 * Tests that the command clamp and the correlation switch are read live from the configuration
 * manager, and that both are put back afterwards.
 */
package com.ca.apm.agent.extension.hystrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wily.util.properties.hot.ConfigurationManager;

import org.junit.Test;

public class ClampConfigurationTest extends HostTestSupport {

	private static final ConfigurationManager settings = agent.IAgent_getConfigurationManager();

	@Test
	public void liveClampBoundsHeldCommands() throws Exception {
		// Saved so the finally block can restore it, since the setting stays for later tests.
		int clamp = ClampConfiguration.getHystrixCommandClampValue();
		Object[] commands = { command("withFallback"), command("withFallback"), command("withFallback") };
		// With the clamp at 1, only the held commands within that bound keep correlation data.
		settings.change(ClampConfiguration.INTROSCOPE_AGENT_HYSTRIX_COMMAND_CLAMP, "1");
		try {
			assertEquals(1, ClampConfiguration.getHystrixCommandClampValue());
			for (Object command : commands) {
				create(command, SHOP);
			}
		} finally {
			settings.change(ClampConfiguration.INTROSCOPE_AGENT_HYSTRIX_COMMAND_CLAMP, String.valueOf(clamp));
		}
		// held while the count is <= 1: the first two
		assertNotNull(execute(commands[0]).get(INCOMING));
		assertNotNull(execute(commands[1]).get(INCOMING));
		// The third creation was refused. Its execution still runs but has no incoming correlation
		// id.
		assertNull(execute(commands[2]).get(INCOMING));
	}

	@Test
	public void liveSwitchShutsTheTracersOffAndOn() {
		// Turning the switch off shuts off all three tracers at once, and turning it back on
		// restores them.
		settings.change("introscope.agent.hystrix.correlation.enabled", "false");
		try {
			assertTrue(invocationTracer.ITracerFactory_isShutoff());
			assertTrue(executionTracer.ITracerFactory_isShutoff());
			assertTrue(fallbackTracer.ITracerFactory_isShutoff());
		} finally {
			settings.change("introscope.agent.hystrix.correlation.enabled", "true");
		}
		assertFalse(invocationTracer.ITracerFactory_isShutoff());
		assertFalse(executionTracer.ITracerFactory_isShutoff());
		assertFalse(fallbackTracer.ITracerFactory_isShutoff());
	}
}
