/*
 * Holds two values of independent types, fixed at construction and read through the two getters.
 */
package com.miremex.engine;

/** Two values together. */
public class Pair<A, B> {
	private final A first;
	private final B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}
}
