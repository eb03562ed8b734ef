/*
 * Tests that the formatter fills {circuit-name} with the command key. When a route id is found, it
 * puts "Spring Cloud Gateway|Routers|<route>|" in front of the name. The route id comes either
 * from a "routeId" parameter on the frontend component or from a Spring Cloud Gateway command's
 * exchange. The Invoked and Executed counters are recorded under the same prefix.
 */
package com.ca.apm.agent.extension.hystrix;

import static org.junit.Assert.assertEquals;

import com.netflix.hystrix.HystrixCommandGroupKey;
import com.netflix.hystrix.HystrixCommandKey;
import com.netflix.hystrix.HystrixObservableCommand;
import com.wily.introscope.agent.async.AsyncVirtualStack;
import com.wily.introscope.agent.blame.VirtualStack;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.hc2.WilyTransactionElement;

import java.lang.reflect.Constructor;

import org.junit.Test;
import org.springframework.cloud.gateway.filter.factory.HystrixGatewayFilterFactory;
import org.springframework.cloud.gateway.route.Route;
import org.springframework.cloud.gateway.support.ServerWebExchangeUtils;
import org.springframework.mock.http.server.reactive.MockServerHttpRequest;
import org.springframework.mock.web.server.MockServerWebExchange;

import reactor.util.context.Context;

public class AbstractCommandFormatterTest extends HostTestSupport {

	private static final AbstractCommandFormatter formatter = new AbstractCommandFormatter(agent);
	private static final String ROUTERS = "Spring Cloud Gateway|Routers|";
	private static final String NAME = "Hystrix|{circuit-name}";

	@Test
	public void routeFromTheAsyncStackGoesBeforeTheCircuitName() throws Exception {
		// The command key is the method name, because HostTestSupport.command passes it as the
		// key.
		Object command = command("withFallback");
		InvocationData data = new InvocationData(command);
		VirtualStack.push(new WilyTransactionElement("Frontends|Apps|Gateway|URLs|/orders", "Frontends|Apps", true));
		try {
			assertEquals("Hystrix|withFallback", formatter.INameFormatter_format(NAME, data));
			// Decorates the pushed frontend with routeId "orders", which the formatter then finds
			// for the data.
			AsyncVirtualStack.getInstance(agent).decorateFrontendComponent("routeId", "orders");
			assertEquals(ROUTERS + "orders|Hystrix|withFallback", formatter.INameFormatter_format(NAME, data));
			// A template without {circuit-name} comes back unchanged, with no route prefix.
			assertEquals("Hystrix|Other", formatter.INameFormatter_format("Hystrix|Other", data));
			long invoked = count(ROUTERS + "orders|Hystrix|Command:Invoked");
			// Creation under the decorated frontend counts Invoked under the route's prefix rather
			// than only the plain name.
			create(command);
			assertEquals(invoked + 1, count(ROUTERS + "orders|Hystrix|Command:Invoked"));
			// The route id "NOT" gives no prefix.
			AsyncVirtualStack.getInstance(agent).decorateFrontendComponent("routeId", "NOT");
			assertEquals("Hystrix|withFallback", formatter.INameFormatter_format(NAME, data));
		} finally {
			VirtualStack.pop();
		}
		// Runs the held command once so that the test leaves nothing held for the clamp to count.
		execute(command);
	}

	@Test
	public void routeFromTheGatewayCommandsExchange() throws Exception {
		Object command = routeCommand("payments");
		// Here the route comes from the exchange's GATEWAY_ROUTE_ATTR, with no frontend on the
		// stack.
		assertEquals(ROUTERS + "payments|Hystrix|payments-command", formatter.INameFormatter_format(NAME, new InvocationData(command)));
		long executed = count(ROUTERS + "payments|Hystrix|Command:Executed");
		create(command, SHOP);
		execute(command);
		assertEquals(executed + 1, count(ROUTERS + "payments|Hystrix|Command:Executed"));
	}

	/** Spring Cloud Gateway's own command for a request that its route matched. */
	private static Object routeCommand(String routeId) throws Exception {
		// The predicate matches everything and the URI only satisfies the builder; the test needs
		// just the id.
		Route route = Route.async().id(routeId).uri("http://localhost").predicate(exchange -> true).build();
		MockServerWebExchange exchange = MockServerWebExchange.from(MockServerHttpRequest.get("/payments"));
		exchange.getAttributes().put(ServerWebExchangeUtils.GATEWAY_ROUTE_ATTR, route);
		// RouteHystrixCommand is a nested class that cannot be constructed from here, so its first
		// declared constructor is taken and opened by reflection.
		Constructor<?> constructor = Class.forName(HystrixGatewayFilterFactory.class.getName() + "$RouteHystrixCommand")
				.getDeclaredConstructors()[0];
		constructor.setAccessible(true);
		HystrixObservableCommand.Setter setter = HystrixObservableCommand.Setter
				.withGroupKey(HystrixCommandGroupKey.Factory.asKey("gateway"))
				.andCommandKey(HystrixCommandKey.Factory.asKey(routeId + "-command"));
		// Only the factory, setter, exchange and context are given, and the setter gives the
		// "<route>-command" key that the name expects.
		return constructor.newInstance(new HystrixGatewayFilterFactory(null), setter, null, exchange, null, Context.empty());
	}
}
