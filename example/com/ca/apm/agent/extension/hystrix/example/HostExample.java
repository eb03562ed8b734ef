/*
 * Runs a small javanica service with the extension's tracers and formatters called where the
 * agent's probes would call them. main starts HystrixUtilityService, registers this object as
 * Hystrix's command execution hook and pushes a frontend element on the main thread's stack. For
 * each key it wraps command creation in the invocation tracer, then executes the command
 * synchronously. Hystrix then calls the hook methods on the thread that runs the command, and
 * these drive the execution and fallback tracers. The running map carries each run's
 * InvocationData from its start hook to its end hook.
 */
package com.ca.apm.agent.extension.hystrix.example;

import com.ca.apm.agent.extension.hystrix.AbstractCommandFormatter;
import com.ca.apm.agent.extension.hystrix.CommandExecutionNameFormatter;
import com.ca.apm.agent.extension.hystrix.CommandExecutionTracer;
import com.ca.apm.agent.extension.hystrix.CommandInvocationTracer;
import com.ca.apm.agent.extension.hystrix.FallbackExecutionTracer;
import com.ca.apm.agent.extension.hystrix.HystrixUtilityService;
import com.netflix.hystrix.Hystrix;
import com.netflix.hystrix.HystrixCommand;
import com.netflix.hystrix.HystrixInvokable;
import com.netflix.hystrix.contrib.javanica.command.ExecutionType;
import com.netflix.hystrix.contrib.javanica.command.HystrixCommandFactory;
import com.netflix.hystrix.contrib.javanica.command.MetaHolder;
import com.netflix.hystrix.contrib.javanica.utils.FallbackMethod;
import com.netflix.hystrix.contrib.javanica.utils.MethodProvider;
import com.netflix.hystrix.strategy.HystrixPlugins;
import com.netflix.hystrix.strategy.executionhook.HystrixCommandExecutionHook;
import com.wily.introscope.agent.AgentShim;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.blame.VirtualStack;
import com.wily.introscope.agent.trace.ITracer;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.hc2.WilyTransactionElement;
import com.wily.introscope.agent.transactiontrace.CorrelationId;
import com.wily.util.properties.AttributeListing;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plays the host monitoring agent's part for one run, on the stand-in of stubs/: it starts the
 * service, creates the tracers and formatters, and calls them where the host's probes would, around
 * javanica commands of a small service that it creates on a request thread and executes.
 */
public class HostExample extends HystrixCommandExecutionHook {

	/** The app: one command method with a fallback; it fails for keys that start with "fail". */
	public static class StockService {

		/**
		 * javanica looks up the fallback by this name with the same parameter types, and
		 * createCommand below finds it through MethodProvider.
		 */
		@com.netflix.hystrix.contrib.javanica.annotation.HystrixCommand(fallbackMethod = "fallback")
		public String fetch(String key) {
			// A key such as "failX" makes the run throw, so Hystrix calls onExecutionError and
			// then the fallback hooks, and execute returns "failX from fallback".
			if (key.startsWith("fail")) {
				throw new IllegalStateException(key + " failed");
			}
			return key + " fetched";
		}

		public String fallback(String key) {
			return key + " from fallback";
		}
	}

	/** The command that javanica creates for the service's method, with the key as its argument. */
	public static HystrixInvokable createCommand(Object service, String methodName, String key) throws NoSuchMethodException {
		// The method must be public and take one String, otherwise NoSuchMethodException goes to
		// the caller.
		Method method = service.getClass().getMethod(methodName, String.class);
		// The key is both the sole argument and the default command key, so each distinct key gets
		// its own command key and circuit. The group key is the simple class name, for example
		// "StockService". SYNCHRONOUS execution makes the factory build a HystrixCommand, which
		// the cast in main relies on.
		MetaHolder.Builder builder = MetaHolder.builder().obj(service).method(method).args(new Object[] { key })
				.defaultGroupKey(service.getClass().getSimpleName()).defaultCommandKey(key)
				.hystrixCommand(method.getAnnotation(com.netflix.hystrix.contrib.javanica.annotation.HystrixCommand.class))
				.executionType(ExecutionType.SYNCHRONOUS);
		// The fallback is attached only when one is declared; a method such as withoutFallback in
		// the tests gets none.
		FallbackMethod fallback = MethodProvider.getInstance().getFallbackMethod(service.getClass(), method);
		if (fallback.isPresent()) {
			builder.fallbackMethod(fallback.getMethod()).fallbackExecutionType(ExecutionType.SYNCHRONOUS);
		}
		return HystrixCommandFactory.getInstance().create(builder.build());
	}

	private final CommandInvocationTracer invocationTracer;
	private final CommandExecutionTracer executionTracer;
	private final FallbackExecutionTracer fallbackTracer;
	private final CommandExecutionNameFormatter appFormatter;
	private final AbstractCommandFormatter circuitFormatter;
	/**
	 * Keyed by the command object: started puts an entry and ended removes it. The hook calls come
	 * from Hystrix's threads rather than main, hence the concurrent map.
	 */
	private final Map<Object, InvocationData> running = new ConcurrentHashMap<Object, InvocationData>();

	HostExample(IAgent agent) {
		invocationTracer = new CommandInvocationTracer(agent, new AttributeListing(), null, null);
		executionTracer = new CommandExecutionTracer(agent, new AttributeListing(), null, null);
		fallbackTracer = new FallbackExecutionTracer(agent, new AttributeListing(), null, null);
		appFormatter = new CommandExecutionNameFormatter(agent);
		circuitFormatter = new AbstractCommandFormatter(agent);
	}

	public static void main(String[] args) throws Exception {
		// Needs the frontend name and at least one key, otherwise it exits with status 2.
		if (args.length < 2) {
			System.err.println("usage: HostExample <frontend resource name> <command key>...   (a key starting with \"fail\" fails and falls back)");
			System.exit(2);
		}
		IAgent agent = AgentShim.getAgent();
		// The service is started before any tracer runs because it sets up the clamp and
		// correlation switch that the tracers read (see HystrixUtilityServiceTest).
		new HystrixUtilityService().IAgentService_startService(agent, new HashMap<Object, Object>());
		HostExample host = new HostExample(agent);
		// Once registered, Hystrix calls the on* methods below around every command's run and
		// fallback.
		HystrixPlugins.getInstance().registerCommandExecutionHook(host);

		// The frontend stays pushed for the whole loop, so every command is created inside one
		// transaction, and it is popped after the last key.
		WilyTransactionElement frontend = new WilyTransactionElement(args[0], "Frontends|Apps", true);
		VirtualStack.push(frontend);
		for (int i = 1; i < args.length; i++) {
			// The data's object is the factory, as for a probe on HystrixCommandFactory's create.
			// The created command must be set as the return value before the finish trace, which
			// holds correlation data for that command.
			InvocationData data = new InvocationData(HystrixCommandFactory.getInstance());
			data.setLastFrontendCursor(frontend);
			trace(host.invocationTracer, data, true);
			HystrixInvokable command = createCommand(new StockService(), "fetch", args[i]);
			data.setInvocationReturnValue(command);
			trace(host.invocationTracer, data, false);
			// The printed id is the one that the finish trace just handed out for this command.
			System.out.println(args[i] + ": created on " + Thread.currentThread().getName() + ", correlation id "
					+ CorrelationId.getLastOutgoingCorrelationId());
			// execute blocks until the run or its fallback returns, and the hooks print their
			// lines in between.
			System.out.println("  returned \"" + ((HystrixCommand<?>) command).execute() + "\"");
		}
		VirtualStack.pop();
		// Invoked counts the commands created under a frontend; Executed counts the correlated
		// executions.
		for (String counter : new String[] { "Hystrix|Command:Invoked", "Hystrix|Command:Executed" }) {
			System.out.println(counter + " = " + agent.IAgent_getDataAccumulatorFactory().count(counter));
		}
		Hystrix.reset();
	}

	/** Calls the tracer at the start or the finish of an invocation, while it is not shut off. */
	private static void trace(ITracer tracer, InvocationData data, boolean start) {
		// Skipping shut-off tracers matches how the host treats them; the correlation switch in
		// the configuration turns all three off.
		if (!tracer.ITracerFactory_isShutoff()) {
			if (start) {
				tracer.ITracer_startTrace(0, data);
			} else {
				tracer.ITracer_finishTrace(0, data);
			}
		}
	}

	/**
	 * Makes fresh data for each run and keeps it, so that ended finishes the same object. The
	 * start trace sets the incoming correlation id and puts APP_NAME and FRONTEND_URL into the
	 * data, which the parameter callback and the formatters below read.
	 */
	private void started(Object command, String what) {
		InvocationData data = new InvocationData(command);
		running.put(command, data);
		trace(executionTracer, data, true);
		Map<String, String> parameters = new HashMap<String, String>();
		executionTracer.IInvocationDataParameterCallback_addParameters(data, parameters);
		System.out.println("  " + what + " on " + Thread.currentThread().getName() + ", incoming correlation id "
				+ CorrelationId.getIncomingCorrelationId() + ", held app " + data.get("APP_NAME") + ", URL "
				+ data.get("FRONTEND_URL") + ", Application Name " + parameters.get("Application Name"));
		System.out.println("    metrics " + appFormatter.INameFormatter_format("Frontends|Apps|{appname}|URLs|{frontendurl}", data)
				+ " and " + circuitFormatter.INameFormatter_format("Hystrix|{circuit-name}", data));
	}

	/**
	 * The thrown exception is set before the finish trace because a failed run with a fallback
	 * gets held again for that fallback, while null marks success.
	 */
	private void ended(Object command, Exception thrown) {
		InvocationData data = running.remove(command);
		data.setInvocationThrownException(thrown);
		trace(executionTracer, data, false);
	}

	@Override
	public <T> void onExecutionStart(HystrixInvokable<T> command) {
		started(command, "run");
	}

	@Override
	public <T> void onExecutionSuccess(HystrixInvokable<T> command) {
		ended(command, null);
	}

	@Override
	public <T> Exception onExecutionError(HystrixInvokable<T> command, Exception e) {
		ended(command, e);
		// The exception is handed back unchanged, so Hystrix goes on with the same error.
		return e;
	}

	@Override
	public <T> void onFallbackStart(HystrixInvokable<T> command) {
		// The id printed here is the new one held after the failed run. The fallback tracer's
		// start must come before the execution start so that the execution trace sees this run as
		// a fallback.
		System.out.println("  held again for its fallback, correlation id " + CorrelationId.getLastOutgoingCorrelationId());
		trace(fallbackTracer, new InvocationData(command), true);
		started(command, "fallback");
	}

	@Override
	public <T> void onFallbackSuccess(HystrixInvokable<T> command) {
		ended(command, null);
	}

	@Override
	public <T> Exception onFallbackError(HystrixInvokable<T> command, Exception e) {
		ended(command, e);
		return e;
	}
}
