/*
 * Checks that an EmbeddedObject tracks the parameters of the class it embeds: values appear for
 * parameters added later, keep their identity, can be set through an undoable property command
 * addressed by position, and are deep-copied with the object. A second test covers the label and
 * presentation an embedded object owns, their parent links, event passing from the label and their
 * copies under clone.
 */
package com.miremex.objectmodel.elements.graphical;

import static org.junit.jupiter.api.Assertions.*;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ParamValue;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;

import java.util.List;

import org.junit.jupiter.api.Test;

/** An embedded object keeps one value per parameter of its class, settable by position, and owns its label. */
class EmbeddedObjectTest {

	private static Parameter parameter(ActiveObjectClass aoc, String name) {
		Parameter p = new Parameter();
		p.setName(name);
		// Adding the parameter to the class is what makes embedded objects of that class see it.
		aoc.addModelElement(p);
		return p;
	}

	@Test
	void parameterValuesFollowTheClassAndUndoByPosition() {
		ActiveObjectClass aoc = new ActiveObjectClass("Source");
		Parameter rate = parameter(aoc, "rate");
		EmbeddedObject eo = new EmbeddedObject("source", aoc);
		assertEquals(List.of("rate"), eo.getParamValues().stream().map(ParamValue::getName).toList());

		Parameter limit = parameter(aoc, "limit");
		// By now the value list holds both parameters, in the order they were added to the class.
		ParamValue rateValue = eo.getParamValue(rate);
		assertEquals(2, eo.getParamValues().size());
		assertSame(rateValue, eo.getParamValues().get(0), "existing values are kept");
		assertSame(eo, eo.getParamValue(limit).getParent());

		// Positions count from zero: rate is 0, so "Parameter Value 1" addresses limit.
		ICommand set = PropertyChangeCommandFactory.createCommand(eo, "Parameter Value 1", new CodeValue("10"));
		set.execute();
		assertEquals("10", eo.getParamValue(limit).getValue().getCode());
		set.undo();
		// Undo brings back the unset value, which is null.
		assertNull(eo.getParamValue(limit).getValue());

		EmbeddedObject copy = eo.clone();
		assertNotSame(eo.getParamValue(limit), copy.getParamValues().get(1));
		assertSame(copy, copy.getParamValues().get(1).getParent());
	}

	@Test
	void labelAndPresentationAreOwned() {
		EmbeddedObject eo = new EmbeddedObject();
		// The label starts 15 above the object's origin and is moved to -20 below.
		Label label = new Label(eo, 0, -15);
		eo.setLabel(label);
		EmbeddedObjectPresentation presentation = new EmbeddedObjectPresentation();
		eo.setPresentation(presentation);
		assertSame(eo, presentation.getOwner());

		// the owner hears its label move (events go up to the owner)
		List<String> heard = new java.util.ArrayList<>();
		eo.addPropertyChangeListener(e -> heard.add(e.getPropertyName()));
		label.setY(-20);
		assertEquals(List.of("y"), heard);

		EmbeddedObject copy = eo.clone();
		assertNotSame(label, copy.getLabel());
		assertSame(copy, copy.getLabel().getParent());
		// The clone keeps the label's moved position.
		assertEquals(-20, copy.getLabel().getY());
	}
}
