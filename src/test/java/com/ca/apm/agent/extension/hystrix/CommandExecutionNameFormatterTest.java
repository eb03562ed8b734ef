/*
 * Tests how the execution name formatter fills {appname} and {frontendurl} from held data, or from
 * defaults when nothing is held.
 */
package com.ca.apm.agent.extension.hystrix;

import static org.junit.Assert.assertEquals;

import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.hc2.WilyTransactionElement;

import org.junit.Test;

public class CommandExecutionNameFormatterTest extends HostTestSupport {

	private static final CommandExecutionNameFormatter formatter = new CommandExecutionNameFormatter(agent);
	private static final String NAME = "Frontends|Apps|{appname}|URLs|{frontendurl}";

	@Test
	public void heldAppAndUrlFillTheTagsResourceSafe() throws Exception {
		Object command = command("withFallback");
		// The frontend "Frontends|Apps|Shop|URLs|/cart:1" gives app Shop and URL "/cart:1", whose
		// colon becomes "_" in the name.
		create(command, new WilyTransactionElement("Frontends|Apps|Shop|URLs|/cart:1", "Frontends|Apps", true));
		assertEquals("Frontends|Apps|Shop|URLs|/cart_1", formatter.INameFormatter_format(NAME, execute(command)));
	}

	@Test
	public void withNothingHeldTheTagsTakeHystrixAndTheClassName() throws Exception {
		InvocationData data = new InvocationData(command("withFallback"));
		// With no held data, {appname} becomes "Hystrix" and {frontendurl} the command's simple
		// class name.
		assertEquals("Frontends|Apps|Hystrix|URLs|GenericCommand", formatter.INameFormatter_format(NAME, data));
	}
}
