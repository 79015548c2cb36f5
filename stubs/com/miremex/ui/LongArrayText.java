/*
 * Stand-in for the licence mechanism's hidden texts (outside this program). The code hides some
 * of its strings as arrays of longs; this class keeps the longs and decodes nothing: its text is
 * a placeholder made from the longs, never the hidden string.
 */
package com.miremex.ui;

import java.util.Arrays;

/** A hidden text: its longs, kept as they are. */
public final class LongArrayText {
	private final long[] longs;

	public LongArrayText(long[] longs) {
		this.longs = longs.clone();
	}

	@Override
	public String toString() {
		return "hidden-" + Integer.toHexString(Arrays.hashCode(longs));
	}
}
