/*
 * Concatenation helpers that join any number of collections or streams into one lazy stream,
 * keeping their order.
 */
package com.miremex.engine;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Stream;

/** Operations on streams. */
public final class UtilitiesStream {
	private UtilitiesStream() {
	}

	/** The elements of the collections, one collection after the other. */
	@SafeVarargs
	public static <T> Stream<T> streamOfElements(Collection<? extends T>... collections) {
		// flatMap pulls the elements of each collection in turn only as the result is consumed; no
		// copy is made up front.
		return Arrays.stream(collections).flatMap(Collection::stream);
	}

	/** The elements of the streams, one stream after the other. */
	@SafeVarargs
	public static <T> Stream<T> streamOfElements(Stream<? extends T>... streams) {
		// The identity flatMap joins the streams, and each given stream is used up when the result
		// is consumed.
		return Arrays.stream(streams).flatMap(s -> s);
	}
}
