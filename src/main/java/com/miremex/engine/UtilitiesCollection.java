/*
 * A filtering helper that copies the matching elements of any collection into a fresh list and
 * leaves the source as it was.
 */
package com.miremex.engine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/** Operations on collections. */
public final class UtilitiesCollection {
	private UtilitiesCollection() {
	}

	/** A new list of the elements that pass the condition, in the collection's order. */
	public static <T> List<T> filter(Collection<? extends T> collection, Predicate<? super T> condition) {
		// Each call makes a new list, so an empty collection or a condition no element passes
		// gives an empty list, never null.
		List<T> result = new ArrayList<>();
		for (T element : collection) {
			if (condition.test(element)) {
				result.add(element);
			}
		}
		return result;
	}
}
