/*
 * Holds one shared, ordered list of watch expressions for the whole program. After each addition,
 * every registered listener is sent an unmodifiable snapshot of the list.
 */
package com.miremex.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The expressions the debug perspective's expressions view watches while a model runs: added by
 * "Add watch", in the order added, each once.
 */
public final class WatchExpressions {
	private static final List<String> expressions = new ArrayList<>();
	/**
	 * Copy-on-write, so listeners may add or remove themselves while being notified.
	 */
	private static final List<Consumer<List<String>>> listeners = new CopyOnWriteArrayList<>();

	private WatchExpressions() {
	}

	/** Adds the expressions not watched yet and tells the listeners. */
	public static void addExpressions(String... newExpressions) {
		List<String> snapshot;
		// The list is guarded by its own lock. Listeners are called only after the lock is
		// released and are given the snapshot, so a listener can read or change the list without
		// blocking.
		synchronized (expressions) {
			for (String e : newExpressions)
				if (!expressions.contains(e))
					expressions.add(e);
			snapshot = getExpressions();
		}
		// Listeners get the snapshot even when every given expression was already watched.
		for (Consumer<List<String>> listener : listeners)
			listener.accept(snapshot);
	}

	public static void removeExpression(String expression) {
		synchronized (expressions) {
			expressions.remove(expression);
		}
	}

	/** A copy of the watched expressions. */
	public static List<String> getExpressions() {
		synchronized (expressions) {
			return Collections.unmodifiableList(new ArrayList<>(expressions));
		}
	}

	/** The listener hears the new list after each addition (the expressions view shows it). */
	public static void addListener(Consumer<List<String>> listener) {
		listeners.add(listener);
	}

	public static void removeListener(Consumer<List<String>> listener) {
		listeners.remove(listener);
	}
}
