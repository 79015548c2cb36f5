/*
 * Checks for a sample of element classes that ObjectModelFactory maps an implementation class to
 * its interface and back: newAME on the interface builds an instance of exactly that class, and
 * getBySimpleName finds the interface under "OM" followed by the class's simple name.
 */
package com.miremex.objectmodel.elements.graphical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.objectmodel.ObjectModelFactory;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.fluid.Pipe;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLine;
import com.miremex.objectmodel.elements.graphical.shapes.RoundRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;
import com.miremex.objectmodel.elements.graphical.statechart.EntryPoint;
import com.miremex.objectmodel.elements.graphical.variables.CollectionVariable;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The python API makes a fresh element of an element's own class through its OM interface. */
class ElementInterfacesTest {
	@Test
	void eachElementClassComesBackFromItsInterface() {
		// The sample spans plain, fluid and pedestrian markup, shapes, statechart and variable
		// elements, so a mapping that fails in one package shows here.
		for (Class<?> c : List.of(AgentLink.class, Scale.class, Path.class, Pipe.class, ServiceWithLine.class,
				RoundRectangle.class, Curve.class, EntryPoint.class, CollectionVariable.class)) {
			// assertSame on getClass demands the exact class, not a subclass.
			assertSame(c, ObjectModelFactory.newAME(ObjectModelFactory.impl2itfc(c)).getClass());
			assertEquals(ObjectModelFactory.impl2itfc(c), ObjectModelFactory.getBySimpleName("OM" + c.getSimpleName()));
		}
	}
}
