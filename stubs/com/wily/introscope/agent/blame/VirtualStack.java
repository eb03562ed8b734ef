package com.wily.introscope.agent.blame;

import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.IStackElement;
import com.wily.introscope.agent.trace.cas.ITransactionElement;
import com.wily.introscope.agent.trace.hc2.WilyTransactionElement;

/**
 * Stand-in for the host monitoring agent's API, not shipped: the current thread's stack of traced
 * components. The host pushes an element when a traced component starts on the thread and pops it
 * when it ends.
 */
public class VirtualStack {

	private static final ThreadLocal<Element> TOP = new ThreadLocal<Element>();

	public VirtualStack(IAgent agent) {
	}

	public boolean IBlameStack_isEmpty() {
		return TOP.get() == null;
	}

	public IStackElement getTopOfStack() {
		return TOP.get();
	}

	public static IStackElement peek() {
		return TOP.get();
	}

	public static void push(ITransactionElement cursor) {
		TOP.set(new Element(TOP.get(), cursor));
	}

	public static void pop() {
		TOP.set(TOP.get().parent);
	}

	/** The nearest frontend cursor from the top of the current thread's stack down, or null. */
	public static ITransactionElement frontend() {
		for (Element element = TOP.get(); element != null; element = element.parent) {
			if (element.getLastFrontendCursor() != null) {
				return element.cursor;
			}
		}
		return null;
	}

	private static class Element implements IStackElement {

		private final Element parent;
		private final ITransactionElement cursor;

		Element(Element parent, ITransactionElement cursor) {
			this.parent = parent;
			this.cursor = cursor;
		}

		public IStackElement getParent() {
			return parent;
		}

		public ITransactionElement getCursor() {
			return cursor;
		}

		public ITransactionElement getLastFrontendCursor() {
			boolean frontend = cursor instanceof WilyTransactionElement && ((WilyTransactionElement) cursor).isFrontend();
			return frontend ? cursor : null;
		}
	}
}
