/*
 * Pins down StringUtilities' literal classification and Java bean accessor naming on small inputs.
 */
package com.miremex.objectmodel.elements.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StringUtilitiesTest {

	@Test
	void literalKindsAndAccessorNames() {
		assertTrue(StringUtilities.isInteger("-12"));
		assertFalse(StringUtilities.isInteger("1.5"));
		assertTrue(StringUtilities.isDouble("1.5e3"));
		// Surrounding spaces and a missing leading digit are accepted, but a type suffix such as d
		// is refused.
		assertTrue(StringUtilities.isDouble(" .5 "));
		assertFalse(StringUtilities.isDouble("1.5d"));
		assertFalse(StringUtilities.isDouble("x"));
		assertTrue(StringUtilities.isBoolean("false"));
		assertTrue(StringUtilities.isProbablyStringLiteral("\"a b\""));
		// A lone quote is too short to count as a quoted literal.
		assertFalse(StringUtilities.isProbablyStringLiteral("\""));
		assertEquals("getSpeed", StringUtilities.fieldName2JavaBeanAccessorConvention("speed", StringUtilities.JavaBeanPrefix.GET));
		assertEquals("isOpen", StringUtilities.fieldName2JavaBeanAccessorConvention("open", StringUtilities.JavaBeanPrefix.IS));
		assertEquals("queue", StringUtilities.toLowerCaseFirstLetter("Queue"));
		assertTrue(StringUtilities.endsWithIgnoreCase("model.DAE", ".dae"));
		// A string shorter than the suffix gives false.
		assertFalse(StringUtilities.endsWithIgnoreCase("a", ".dae"));
	}
}
