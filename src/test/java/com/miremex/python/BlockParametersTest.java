/*
 * Tests InternalPythonAPIUtils on a Convey class with two parameters and three ports, placed in a
 * library registered in the shared workspace, and on one embedded block of that class named
 * convey. JUnit creates a new instance for each test, so the constructor builds and registers the
 * library again each time and the AfterEach method removes it.
 */
package com.miremex.python;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.units.LengthUnits;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** How the AI post-processing reads and sets block parameters, and tells ports and libraries. */
class BlockParametersTest {
	private final Library library = new Library("Material Handling", "com.miremex.libraries.materialhandling", "mhl.jar");
	private final ActiveObjectClass convey = new ActiveObjectClass("Convey");
	/**
	 * The block instance of the class, created only after the library is registered.
	 */
	private final EmbeddedObject block;

	BlockParametersTest() {
		// The default of targetOffset carries a length unit, so values set later can be checked
		// for keeping it.
		convey.addModelElement(parameter("targetOffset", new CodeUnitValue<>("0", LengthUnits.METER)));
		convey.addModelElement(parameter("targetType", new CodeValue("self.TARGET_CONVEYOR")));
		Port left = port("left"), right = port("right");
		convey.addModelElement(left);
		convey.addModelElement(right);
		convey.addModelElement(port("out"));
		Connector inside = new Connector();
		inside.setSource(left);
		inside.setTarget(right);
		// Connector from left to right; out stays unconnected.
		convey.addModelElement(inside);
		library.addActiveObjectClass(convey, null, null);
		MiremexWorkspace.getWorkspace().addModelElement(library);
		block = new EmbeddedObject("convey", convey);
	}

	@AfterEach
	void removeLibrary() {
		MiremexWorkspace.getWorkspace().removeModelElement(library);
	}

	private static Parameter parameter(String name, CodeValue defaultValue) {
		Parameter p = new Parameter();
		p.setName(name);
		p.setType("double");
		p.setDefaultValue(defaultValue);
		return p;
	}

	private static Port port(String name) {
		Port p = new Port();
		p.setName(name);
		return p;
	}

	@Test
	void valuesAreSetByNameKeepTheirUnitAndGoBackToTheDefault() {
		// A parameter still at its default reads as null, while the overload with a fallback
		// returns the fallback, 5.
		assertNull(InternalPythonAPIUtils.getCodeParameterValue(block, "targetOffset"));
		assertEquals("5", InternalPythonAPIUtils.getCodeParameterValue(block, "targetOffset", "5"));

		InternalPythonAPIUtils.setCodeParameterValue(block, "targetOffset", "12.5");
		// Only the code was set, yet the value keeps the meter unit of the default.
		CodeUnitValue<LengthUnits> set = InternalPythonAPIUtils.<LengthUnits>getParameterUnitValue(block, "targetOffset").orElseThrow();
		assertEquals("12.5", set.getCode());
		assertEquals(LengthUnits.METER, set.getUnit());
		// The double reader parses the code 12.5; for code that is not a number, such as
		// self.TARGET_STATION, it gives null.
		assertEquals(12.5, InternalPythonAPIUtils.getCodeParameterValueDouble(block, "targetOffset"));

		InternalPythonAPIUtils.setCodeParameterValue(block, "targetType", "self.TARGET_STATION");
		assertEquals(new CodeValue("self.TARGET_STATION"), InternalPythonAPIUtils.getParameterValue(block, "targetType").orElseThrow());
		assertNull(InternalPythonAPIUtils.getCodeParameterValueDouble(block, "targetType"));

		// Back at its default, the parameter reads as null again.
		InternalPythonAPIUtils.setParameterValueToDefault(block, "targetOffset");
		assertNull(InternalPythonAPIUtils.getCodeParameterValue(block, "targetOffset"));
		// An unknown parameter name throws IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> InternalPythonAPIUtils.setCodeParameterValue(block, "speed", "1"));
	}

	@Test
	void portsAndLibrariesOfBlocks() {
		// inside the class: a port that feeds a connector is an in port, one a connector ends at is
		// an out port; unconnected ports go by their names
		assertEquals(Map.of("left", InternalPythonAPIUtils.PortType.IN, "right", InternalPythonAPIUtils.PortType.OUT,
				"out", InternalPythonAPIUtils.PortType.OUT), InternalPythonAPIUtils.calcPortTypes(convey, OMPort::getName));
		// The block's class belongs to the Material Handling library, which maps to MHL.
		assertEquals(Set.of(InternalPythonAPIUtils.LibType.MHL), InternalPythonAPIUtils.calculateUsedLibs(List.of(block)));
		// The block type is the name of its class.
		assertEquals("Convey", InternalPythonAPIUtils.getBlockType(block));
		// The palette blocks of the registered libraries, filtered here by a predicate that
		// accepts all.
		assertEquals(List.of(convey), InternalPythonAPIUtils.streamLibraryPaletteBlocks(l -> true).toList());
	}
}
