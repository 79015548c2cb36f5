/*
 * Checks that IdGenerator hands out distinct ids under parallel calls, and that ids grow from the
 * current time.
 */
package com.miremex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class IdGeneratorTest {
	@Test
	void idsAreUniqueAcrossThreadsAndNotBelowTheClock() {
		long before = System.currentTimeMillis();
		Set<Long> ids = ConcurrentHashMap.newKeySet();
		// 20000 ids from a parallel stream land in a concurrent set, so any duplicate would make
		// the set smaller.
		IntStream.range(0, 20000).parallel().forEach(i -> ids.add(IdGenerator.getId()));
		assertEquals(20000, ids.size());
		// No id is below the clock reading taken before the first call.
		assertTrue(ids.stream().allMatch(id -> id >= before));
		long a = IdGenerator.getId();
		// Consecutive calls on one thread give strictly increasing ids.
		assertTrue(IdGenerator.getId() > a);
	}
}
