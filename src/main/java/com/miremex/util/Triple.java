/*
 * Value triple whose equals and hashCode compare all three components with Objects, so nulls are
 * allowed and equal triples hash alike.
 */
package com.miremex.util;

import java.util.Objects;

/**
 * Immutable triple of values, equal by content (usable in hashed sets).
 */
public class Triple<A, B, C> {
	private final A first;
	private final B second;
	private final C third;

	public Triple(A first, B second, C third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}

	public C getThird() {
		return third;
	}

	@Override
	public boolean equals(Object o) {
		// The pattern match rejects null and other classes; components are compared in order.
		return o instanceof Triple<?, ?, ?> t && Objects.equals(first, t.first) && Objects.equals(second, t.second)
				&& Objects.equals(third, t.third);
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second, third);
	}

	@Override
	public String toString() {
		return "Triple(" + first + "," + second + "," + third + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
