/*
 * Hands out strictly increasing long ids from one shared atomic counter that is seeded by the
 * clock.
 */
package com.miremex.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Gives ids to new model elements. Ids grow strictly and start from the current time in
 * milliseconds, so they do not repeat within a run nor collide with ids given in earlier runs.
 */
public class IdGenerator {
	private static final AtomicLong last = new AtomicLong();

	public static long getId() {
		long now = System.currentTimeMillis();
		// Takes the larger of previous + 1 and the clock, atomically: two calls at clock 1000 give
		// 1000 and then 1001, even from different threads.
		return last.updateAndGet(previous -> Math.max(previous + 1, now));
	}
}
