/*
 * Builds a LinkedHashSet from varargs, so duplicates collapse to their first occurrence and
 * iteration keeps the argument order.
 */
package com.miremex.util;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collection helpers.
 */
public class CollectionUtils {
	/**
	 * A new modifiable set of the given items, in their order.
	 */
	@SafeVarargs
	public static <T> Set<T> toSet(T... items) {
		return new LinkedHashSet<>(Arrays.asList(items));
	}
}
