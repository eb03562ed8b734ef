/*
 * Tests what the invocation tracer holds when a command is created: the app and URL taken from the
 * thread's stack, and the Invoked counter.
 */
package com.ca.apm.agent.extension.hystrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.hc2.WilyTransactionElement;

import org.junit.Test;

public class CommandInvocationTracerTest extends HostTestSupport {

	private static final String INVOKED = "Hystrix|Command:Invoked";

	@Test
	public void creationUnderAFrontendHoldsItsAppAndUrl() throws Exception {
		Object command = command("withFallback");
		long invoked = count(INVOKED);
		// SHOP's name "Frontends|Apps|Shop|URLs|/cart|x" gives app "Shop" and URL "/cart", without
		// the trailing "|x".
		create(command, SHOP);
		assertEquals(invoked + 1, count(INVOKED));
		InvocationData run = execute(command);
		assertEquals("Shop", run.get("APP_NAME"));
		assertEquals("/cart", run.get("FRONTEND_URL"));
	}

	@Test
	public void withoutAFrontendTheTopComponentNamesTheApp() throws Exception {
		Object command = command("withFallback");
		create(command, SHOP, new WilyTransactionElement("Servlets|Orders|list", "Servlets|Orders", false));
		// the frontend further down the stack still names the app
		assertEquals("Shop", execute(command).get("APP_NAME"));
		// With only a non-frontend element, the app is taken from its component "Servlets|Orders"
		// and the URL is empty.
		create(command, new WilyTransactionElement("Servlets|Orders|list", "Servlets|Orders", false));
		InvocationData run = execute(command);
		assertEquals("Orders", run.get("APP_NAME"));
		assertEquals("", run.get("FRONTEND_URL"));
	}

	@Test
	public void creationOutsideATransactionHoldsNothing() throws Exception {
		Object command = command("withFallback");
		long invoked = count(INVOKED);
		// Outside any transaction nothing is counted or held.
		create(command);
		assertEquals(invoked, count(INVOKED));
		assertNull(execute(command).get(INCOMING));
	}
}
