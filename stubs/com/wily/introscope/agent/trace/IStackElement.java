package com.wily.introscope.agent.trace;

import com.wily.introscope.agent.trace.cas.ITransactionElement;

/**
 * Stand-in for the host monitoring agent's API, not shipped: one traced component on a thread's
 * virtual stack.
 */
public interface IStackElement {

	IStackElement getParent();

	ITransactionElement getCursor();

	/** The cursor when it is a frontend's, else null. */
	ITransactionElement getLastFrontendCursor();
}
