/*
 * Value pair whose equals and hashCode compare both components with Objects, so null components
 * are allowed and equal pairs hash alike.
 */
package com.miremex.util;

import java.util.Objects;

/**
 * Immutable pair of two values, equal by content (usable as a map key).
 */
public class Pair<T, U> {
	private final T first;
	private final U second;

	public Pair(T first, U second) {
		this.first = first;
		this.second = second;
	}

	public T getFirst() {
		return first;
	}

	public U getSecond() {
		return second;
	}

	@Override
	public boolean equals(Object o) {
		// The pattern match also rejects null, and equality ignores the type arguments.
		return o instanceof Pair<?, ?> p && Objects.equals(first, p.first) && Objects.equals(second, p.second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}

	@Override
	public String toString() {
		return "Pair(" + first + "," + second + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
