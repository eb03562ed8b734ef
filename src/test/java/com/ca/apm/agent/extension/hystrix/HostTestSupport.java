package com.ca.apm.agent.extension.hystrix;

import com.ca.apm.agent.extension.hystrix.example.HostExample;
import com.ca.apm.agent.extension.hystrix.utils.Utils;
import com.netflix.hystrix.contrib.javanica.annotation.HystrixCommand;
import com.netflix.hystrix.contrib.javanica.command.HystrixCommandFactory;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.blame.VirtualStack;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.hc2.WilyTransactionElement;
import com.wily.introscope.agent.transactiontrace.CorrelationId;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The started service and the tracers, called as the host calls them, on javanica commands of the
 * test's own service. Each test leaves no command held, since the clamp counts them all.
 */
abstract class HostTestSupport {

	/**
	 * Shared by every test class in the JVM, as are the held commands and the settings.
	 */
	static final IAgent agent = Utils.getAgent();
	static final CommandInvocationTracer invocationTracer = new CommandInvocationTracer(agent, null, null, null);
	static final CommandExecutionTracer executionTracer = new CommandExecutionTracer(agent, null, null, null);
	static final FallbackExecutionTracer fallbackTracer = new FallbackExecutionTracer(agent, null, null, null);
	/**
	 * Holds app "Shop" and URL "/cart"; the "|x" segment is dropped.
	 */
	static final WilyTransactionElement SHOP = new WilyTransactionElement("Frontends|Apps|Shop|URLs|/cart|x", "Frontends|Apps", true);
	static final String INCOMING = "incoming correlation id";

	static {
		// Loads the clamp and the correlation switch before any test runs.
		new HystrixUtilityService().IAgentService_startService(agent, new HashMap<Object, Object>());
	}

	public static class OrderService {

		@HystrixCommand(fallbackMethod = "fallback")
		public String withFallback(String key) {
			throw new IllegalStateException(key);
		}

		public String fallback(String key) {
			return key;
		}

		@HystrixCommand
		public String withoutFallback(String key) {
			throw new IllegalStateException(key);
		}
	}

	static Object command(String method) throws Exception {
		// The method name is also the argument and the command key, e.g. circuit "withFallback".
		return HostExample.createCommand(new OrderService(), method, method);
	}

	static long count(String metricName) {
		return agent.IAgent_getDataAccumulatorFactory().count(metricName);
	}

	/** The invocation tracer after javanica's factory returned the command, on this thread under the stack. */
	static void create(Object command, WilyTransactionElement... stack) {
		// Pushed in the given order, so the last element is the top of the stack.
		for (WilyTransactionElement element : stack) {
			VirtualStack.push(element);
		}
		try {
			InvocationData data = new InvocationData(HystrixCommandFactory.getInstance());
			data.setInvocationReturnValue(command);
			// Only the finish is called: it is what holds the command.
			invocationTracer.ITracer_finishTrace(0, data);
		} finally {
			// Pops as many as were pushed, even when the finish throws, so the thread's stack ends
			// as it began.
			for (int i = 0; i < stack.length; i++) {
				VirtualStack.pop();
			}
		}
	}

	/** The execution tracer's start on the current thread; the incoming correlation id goes into the data. */
	static InvocationData start(Object command) {
		InvocationData data = new InvocationData(command);
		executionTracer.ITracer_startTrace(0, data);
		// Read before the finish, which clears it.
		data.put(INCOMING, CorrelationId.getIncomingCorrelationId());
		return data;
	}

	static void finish(InvocationData data, Exception thrown) {
		data.setInvocationThrownException(thrown);
		executionTracer.ITracer_finishTrace(0, data);
	}

	/** A run of the command on another thread, ended normally. */
	static InvocationData execute(Object command) throws Exception {
		return onOtherThread(() -> {
			InvocationData data = start(command);
			finish(data, null);
			return data;
		});
	}

	/**
	 * A fresh thread starts with an empty stack and no incoming id, as Hystrix's threads do. get()
	 * rethrows the job's exception wrapped in ExecutionException.
	 */
	static <T> T onOtherThread(Callable<T> job) throws Exception {
		FutureTask<T> task = new FutureTask<T>(job);
		new Thread(task).start();
		return task.get();
	}
}
