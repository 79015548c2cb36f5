/*
 * Checks unit conversion against the scale of the agent class that owns a level, and the
 * validation of typed property values. Both tests start from a new ActiveObjectClass named Main,
 * using its first level and its scale.
 */
package com.miremex.objectmodel.elements.util;

import static org.junit.jupiter.api.Assertions.*;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.units.LengthUnits;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

class UnitsAndNamesTest {

	@Test
	void lengthsUseTheScaleOfTheElementsAgentClass() {
		ActiveObjectClass aoc = new ActiveObjectClass("Main");
		Level level = aoc.getLevels().get(0);
		Scale scale = aoc.getScale();
		scale.setLength(100);
		scale.setModelLength(10);
		scale.setLengthUnits(LengthUnits.METER);
		// 100 pixels for 10 meters makes 10 pixels per meter, so 2.5 m gives 25 pixels.
		assertEquals(25, ScaleUtilities.toPixels(level, new UnitValue<>(2.5, LengthUnits.METER)), 1e-9);
		// Back from pixels, 25 pixels is 2.5 m, reported as 250 cm.
		assertEquals(250, ScaleUtilities.toUnits(25, level, LengthUnits.CENTIMETER).getValue(), 1e-9);
		// With null as the value, the third argument, 7, comes back.
		assertEquals(7, UnitUtilities.getDoubleValue(level, null, 7));

		scale.setScaleType(Scale.ScaleTypeEnum.EXPLICITLY_DEFINED);
		scale.setScale(4);
		scale.setLengthUnits(LengthUnits.FOOT);
		// Explicitly defined, the scale is 4 pixels per foot: 1 m is 1/0.3048 ft, hence 4/0.3048
		// pixels, and 16 pixels are 4 ft.
		assertEquals(4 / 0.3048, ScaleUtilities.toPixels(level, 1, LengthUnits.METER), 1e-9);
		assertEquals(4, ScaleUtilities.toUnits(16, level, LengthUnits.FOOT).getValue(), 1e-9);
		assertEquals("feet", ScaleUtilities.getUnitsName(scale));
	}

	@Test
	void namesMustBeFreeJavaIdentifiers() {
		ActiveObjectClass aoc = new ActiveObjectClass("Main");
		Scale scale = aoc.getScale();
		assertTrue(UserInputValidator.validatePropertyValue(scale, "Name", "speed").isOK());
		// A name must be a Java identifier that is not a keyword and not taken by another element
		// of the class; keeping the element's own name passes.
		assertTrue(UserInputValidator.validatePropertyValue(scale, "Name", scale.getName()).isOK());
		assertEquals(IStatus.ERROR, UserInputValidator.validatePropertyValue(scale, "Name", aoc.getLevels().get(0).getName()).getSeverity());
		assertEquals(IStatus.ERROR, UserInputValidator.validatePropertyValue(scale, "Name", "class").getSeverity());
		assertEquals(IStatus.ERROR, UserInputValidator.validatePropertyValue(scale, "Name", "2x").getSeverity());
		// Length must parse as a number, so a word fails while 12.5 passes.
		assertEquals(IStatus.ERROR, UserInputValidator.validatePropertyValue(scale, "Length", "long").getSeverity());
		assertTrue(UserInputValidator.validatePropertyValue(scale, "Length", "12.5").isOK());
	}
}
