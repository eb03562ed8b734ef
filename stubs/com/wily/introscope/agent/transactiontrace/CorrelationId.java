package com.wily.introscope.agent.transactiontrace;

import java.util.UUID;

/**
 * Stand-in for the host monitoring agent's API, not shipped: correlation ids of the current
 * thread's transaction, the incoming one it continues and the outgoing ones it hands out.
 */
public class CorrelationId {

	private static final ThreadLocal<String> INCOMING = new ThreadLocal<String>();
	private static final ThreadLocal<String> LAST_OUTGOING = new ThreadLocal<String>();

	public CorrelationId() {
	}

	/** Makes the id the current thread's incoming correlation id. */
	public CorrelationId(String incoming) {
		INCOMING.set(incoming);
	}

	/** A new unique id for a call leaving the current transaction. */
	public String getOutgoingCorrelationIdStrippedForHeader() {
		String id = UUID.randomUUID().toString();
		LAST_OUTGOING.set(id);
		return id;
	}

	public static String getIncomingCorrelationId() {
		return INCOMING.get();
	}

	public static void clearIncomingCorrelationId() {
		INCOMING.remove();
	}

	/** The last id handed out on the current thread. */
	public static String getLastOutgoingCorrelationId() {
		return LAST_OUTGOING.get();
	}
}
