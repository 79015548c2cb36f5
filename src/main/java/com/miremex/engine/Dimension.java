/*
 * Turns a range text such as "2..5" into an array holding every index from its lower to its upper
 * bound.
 */
package com.miremex.engine;

import java.util.stream.IntStream;

/** The engine's view of an array dimension's indexes. */
public final class Dimension {
	private Dimension() {
	}

	/** The indexes of a range dimension "from..to", both ends included ("1..3" gives 1, 2, 3). */
	public static int[] parseRangeIndexes(String range) {
		// Spaces around either bound are stripped; when from is greater than to, rangeClosed gives
		// an empty array.
		int dots = range.indexOf("..");
		int from = Integer.parseInt(range.substring(0, dots).strip());
		int to = Integer.parseInt(range.substring(dots + 2).strip());
		return IntStream.rangeClosed(from, to).toArray();
	}
}
