/*
 * Checks WhenExpressionChecker, which parses a show condition of parameter comparisons joined by
 * and, or, not and parentheses. Given the parameters already set, it returns the fewest name/value
 * settings of unset parameters that make the condition true whatever the rest. An empty list means
 * the condition already holds. Null means the set values already make it false. Malformed
 * conditions throw IllegalArgumentException.
 */
package com.miremex.python;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Show conditions of block descriptors: the fewest settings that make a condition surely true. */
class WhenExpressionCheckerTest {

	private static String settings(String when, Map<String, String> params) {
		List<String[]> nv = WhenExpressionChecker.findMinimalParamNameValuesToMakeAbsolutelyTrue(when, params);
		// Each pair becomes name=value inside the list's bracketed text, so "[]" means nothing to
		// set and null means no setting can help.
		return nv == null ? null : nv.stream().map(a -> a[0] + "=" + a[1]).toList().toString();
	}

	@Test
	void findsTheFewestSettingsOfUnsetParameters() {
		// already true: "self." is ignored when comparing
		assertEquals("[]", settings("type == MANUAL", Map.of("type", "self.MANUAL")));
		// one setting suffices for "or"; "and" needs both unset ones
		assertEquals("[mode=B]", settings("type == A or mode == B", Map.of("type", "self.C")));
		// Traced: a is unset, so a=X. c is Z, so c != Z is false and b=Y is needed. d is V, so not
		// (d == W) already holds. Result: [a=X, b=Y].
		assertEquals("[a=X, b=Y]", settings("a == X and (b == Y or c != Z) and not (d == W)", Map.of("d", "V", "c", "Z")));
		// a condition the set parameters already make false cannot be repaired
		assertNull(settings("type == A and mode == B", Map.of("type", "C")));
		// quoted values compare without quotes
		assertEquals("[]", settings("label == 'two words'", Map.of("label", "\"two words\"")));
	}

	@Test
	void rejectsBadConditions() {
		// A single = is not a comparison operator, and an unclosed parenthesis is refused the same
		// way.
		assertThrows(IllegalArgumentException.class, () -> settings("type = A", Map.of()));
		assertThrows(IllegalArgumentException.class, () -> settings("(type == A", Map.of()));
		// not applied to type != A works like type == A, so the one setting needed is type=A.
		assertTrue(settings("not type != A", Map.of()).equals("[type=A]"));
	}
}
