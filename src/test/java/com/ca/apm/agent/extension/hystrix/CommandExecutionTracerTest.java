/*
 * Tests that executing a created command continues the creating transaction's correlation id
 * exactly once, and how the Application Name parameter is chosen.
 */
package com.ca.apm.agent.extension.hystrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.wily.introscope.agent.blame.VirtualStack;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.hc2.FrontendTracer;
import com.wily.introscope.agent.trace.hc2.WilyTransactionElement;
import com.wily.introscope.agent.transactiontrace.CorrelationId;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class CommandExecutionTracerTest extends HostTestSupport {

	private static final String EXECUTED = "Hystrix|Command:Executed";

	@Test
	public void executionContinuesTheCreatingTransactionOnce() throws Exception {
		Object command = command("withFallback");
		create(command, SHOP);
		// The id handed out when the command was created.
		String handedOut = CorrelationId.getLastOutgoingCorrelationId();
		long executed = count(EXECUTED);
		// Runs on another thread, as Hystrix would, so that nothing leaks from the creating
		// thread.
		InvocationData run = onOtherThread(() -> {
			InvocationData data = start(command);
			data.put("transaction", VirtualStack.frontend());
			finish(data, null);
			// Taken after finish, this shows that the incoming id is cleared when the run ends.
			data.put("after finish", CorrelationId.getIncomingCorrelationId());
			return data;
		});
		assertNotNull(handedOut);
		assertEquals(handedOut, run.get(INCOMING));
		// the executing thread's frontend transaction is started and continues that id
		assertEquals(handedOut, ((WilyTransactionElement) run.get("transaction")).getParameters().get(FrontendTracer.CORRELATION_ID));
		assertEquals(executed + 1, count(EXECUTED));
		assertNull(run.get("after finish"));
		// taken out once: a second execution is not correlated
		assertNull(execute(command).get(INCOMING));
		assertEquals(executed + 1, count(EXECUTED));
	}

	@Test
	public void applicationNameParameterTakesTheHeldOrTheProfileName() throws Exception {
		Object command = command("withFallback");
		create(command, SHOP);
		InvocationData held = execute(command);
		// Held app "Shop" fills a missing value or replaces "application", but keeps another name
		// such as "Billing".
		assertEquals("Shop", applicationName(held, null));
		assertEquals("Shop", applicationName(held, "application"));
		assertEquals("Billing", applicationName(held, "Billing"));
		InvocationData notHeld = new InvocationData(command);
		assertNull(applicationName(notHeld, null));
		// The agent's profile is the JVM's system properties, so this sets the profile value used
		// when nothing is held.
		System.setProperty("introscope.agent.hystrix.application.name", "FromProfile");
		try {
			assertEquals("FromProfile", applicationName(notHeld, "application"));
		} finally {
			System.clearProperty("introscope.agent.hystrix.application.name");
		}
	}

	private static Object applicationName(InvocationData data, String existing) {
		Map<String, String> parameters = new HashMap<String, String>();
		if (existing != null) {
			parameters.put("Application Name", existing);
		}
		executionTracer.IInvocationDataParameterCallback_addParameters(data, parameters);
		return parameters.get("Application Name");
	}
}
