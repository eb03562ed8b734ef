package com.wily.introscope.agent.trace.cas;

/**
 * Stand-in for the host monitoring agent's API, not shipped: a component of a transaction.
 */
public interface ITransactionElement {
}
