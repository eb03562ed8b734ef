/*
 * Tests that a failed correlated run with a fallback is held again under a new id for its fallback
 * execution, and that nothing is held after the fallback fails or when no fallback exists.
 */
package com.ca.apm.agent.extension.hystrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.transactiontrace.CorrelationId;

import org.junit.Test;

public class FallbackExecutionTracerTest extends HostTestSupport {

	@Test
	public void fallbackOfAFailedCorrelatedRunIsCorrelated() throws Exception {
		Object command = command("withFallback");
		create(command, SHOP);
		String created = CorrelationId.getLastOutgoingCorrelationId();
		InvocationData fallback = onOtherThread(() -> {
			// The run fails; because withFallback has a fallback method, the command is held again
			// with a fresh outgoing id.
			finish(start(command), new IllegalStateException("run failed"));
			String heldAgain = CorrelationId.getLastOutgoingCorrelationId();
			// The fallback tracer's start comes before the execution start, as in HostExample's
			// onFallbackStart.
			fallbackTracer.ITracer_startTrace(0, new InvocationData(command));
			InvocationData data = start(command);
			data.put("held again", heldAgain);
			finish(data, new IllegalStateException("fallback failed"));
			return data;
		});
		assertNotNull(fallback.get(INCOMING));
		assertNotEquals(created, fallback.get(INCOMING));
		assertEquals(fallback.get("held again"), fallback.get(INCOMING));
		assertEquals(Boolean.TRUE, fallback.get("IsFallback"));
		assertEquals("Shop", fallback.get("APP_NAME"));
		// the fallback threw too: it is not held again
		assertNull(execute(command).get(INCOMING));
	}

	@Test
	public void aFailedRunWithoutFallbackActionIsNotHeldAgain() throws Exception {
		// withoutFallback declares no fallback, so its failed run leaves nothing held.
		Object command = command("withoutFallback");
		create(command, SHOP);
		onOtherThread(() -> {
			finish(start(command), new IllegalStateException("run failed"));
			return null;
		});
		assertNull(execute(command).get(INCOMING));
	}
}
