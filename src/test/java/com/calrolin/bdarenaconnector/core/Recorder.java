package com.calrolin.bdarenaconnector.core;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** A connector listener that records each callback; tests wait for them by name (or "name/arity"). */
class Recorder implements InvocationHandler {

	/**
	 * Guarded by this object's monitor; invoke and await are both synchronized.
	 */
	private final List<Object[]> events = new ArrayList<>();

	<T> T listener(Class<T> type) {
		// The proxy implements only the listener interface, so every callback lands in invoke.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, this));
	}

	@Override
	public synchronized Object invoke(Object proxy, Method m, Object[] args) {
		// Object's own methods are answered here and never recorded. equals is identity.
		if (m.getDeclaringClass() == Object.class)
			return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? hashCode() : "Recorder";
		// Proxy passes null for a callback with no arguments; the empty array gives it arity 0.
		Object[] a = args == null ? new Object[0] : args;
		// The key is "name/arity" so overloads can be told apart. await also accepts the bare name
		// for any arity.
		events.add(new Object[] { m.getName() + "/" + a.length, a });
		// Wakes any await blocked for an event.
		notifyAll();
		return null;
	}

	/** The arguments of the first callback of that name not yet taken, waiting up to 10 s for it. */
	synchronized Object[] await(String name) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The first match in arrival order is removed and returned at once. Removing and
			// returning straight away keeps the loop clear of concurrent modification, and a
			// second await for the same name takes the next event.
			for (Object[] e : events)
				if (e[0].equals(name) || ((String) e[0]).startsWith(name + "/")) {
					events.remove(e);
					return (Object[]) e[1];
				}
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				throw new AssertionError("no " + name + " among " + names());
			// wait releases the monitor so invoke can add events. After any wakeup the list and
			// the deadline are checked again.
			wait(left);
		}
	}

	private List<String> names() {
		List<String> n = new ArrayList<>();
		for (Object[] e : events)
			n.add((String) e[0]);
		return n;
	}
}
