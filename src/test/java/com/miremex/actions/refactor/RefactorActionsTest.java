/*
 * Tests two refactoring actions taken from the context menu. Their dialogs are answered in advance
 * through the fixture's answerDialog. The first test turns two selected embedded objects into a
 * new active object class and checks that cancelling changes nothing. It also checks that the
 * boundary connector becomes a port and that a single undo restores everything. The second test
 * copies an embedded object's parameter to its container, uses the object's value as the default
 * and checks undo.
 */
package com.miremex.actions.refactor;

import static com.miremex.graphicaleditor.EditorFixture.action;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.graphicaleditor.EditorFixture;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.ElementCreator;

import java.util.List;

import org.junit.jupiter.api.Test;

/** From the context menu: a flowchart block made from selected blocks; parameters taken from an embedded object (those picked in its dialog). */
class RefactorActionsTest {
	/**
	 * Each block gets a fresh id and sits at y 100, so blocks placed at different x values do not
	 * overlap.
	 */
	private static EmbeddedObject block(EditorFixture f, ActiveObjectClass type, String name, int x) {
		EmbeddedObject eo = new EmbeddedObject(name, type);
		eo.setId(com.miremex.util.IdGenerator.getId());
		eo.setX(x);
		eo.setY(100);
		ObjModelUtils.addToContainer(f.aoc, eo);
		return eo;
	}

	/**
	 * The connector runs from the from-object's out port to the to-object's in port and is added
	 * to the fixture's container.
	 */
	private static Connector connect(EditorFixture f, EmbeddedObject from, Port out, EmbeddedObject to, Port in) {
		Connector c = ElementCreator.createElement(Connector.class, f.aoc);
		c.setSource(new EmbeddedConnectableReference<>(from, out));
		c.setTarget(new EmbeddedConnectableReference<>(to, in));
		f.aoc.addModelElement(c);
		return c;
	}

	@Test
	void selectedBlocksBecomeOneNewBlockInOneUndoableStep() {
		try (EditorFixture f = new EditorFixture()) {
			ActiveObjectClass queue = ElementCreator.createElementWithFlag(ActiveObjectClass.class, f.model, true);
			Port in = ElementCreator.createElementWithFlag(Port.class, queue, true), out = ElementCreator.createElementWithFlag(Port.class, queue, true);
			EmbeddedObject a = block(f, queue, "a", 100), b = block(f, queue, "b", 200), c = block(f, queue, "c", 300);
			// The a-to-b connector lies inside the selection, while b-to-c crosses its edge and is
			// the boundary case.
			connect(f, a, out, b, in);
			Connector boundary = connect(f, b, out, c, in);
			f.flush();
			f.viewer.setSelectionToElements(List.of(a, b), true);
			f.answerDialog("Cancel");
			// The two classes counted are the fixture's own container and the queue type.
			action(f.contextMenu(), CreateFlowchartBlockAction.class).run(); // the name dialog cancelled: nothing changes
			assertEquals(2, f.model.getActiveObjectClasses().size());
			assertTrue(f.aoc.getChildren().containsAll(List.of(a, b)));
			f.viewer.setSelectionToElements(List.of(a, b), true);
			f.answerDialog("OK");
			action(f.contextMenu(), CreateFlowchartBlockAction.class).run();
			// The new class is the only one that is neither the container nor the queue type.
			ActiveObjectClass made = f.model.getActiveObjectClasses().stream().filter(t -> t != f.aoc && t != queue).findFirst().orElseThrow();
			assertEquals(2, made.getEmbeddedObjects().size());
			// Only b-to-c leaves the selected pair, so one port is made; the internal a-to-b
			// connector adds none.
			assertEquals(1, made.getPorts().size(), "a port for the connector that leaves the selection");
			assertFalse(f.aoc.getChildren().contains(a) || f.aoc.getChildren().contains(b));
			// The container now holds an object whose reference points to the new class, in place
			// of a and b.
			assertTrue(f.aoc.getEmbeddedObjects().stream().anyMatch(eo -> eo.getAocReference().getElement() == made));
			// One undo restores a, b and the boundary connector and removes the class, so the
			// whole refactoring is one command.
			MiremexWorkspace.getCommandStack().undo();
			assertTrue(f.aoc.getChildren().containsAll(List.of(a, b, boundary)));
			assertFalse(f.model.getActiveObjectClasses().contains(made));
		}
	}

	@Test
	void anObjectsParametersAreCopiedToItsContainerWithItsValuesAsDefaults() {
		try (EditorFixture f = new EditorFixture()) {
			ActiveObjectClass truck = ElementCreator.createElementWithFlag(ActiveObjectClass.class, f.model, true);
			Parameter speed = ElementCreator.createElementWithFlag(Parameter.class, truck, true);
			speed.setName("speed");
			speed.setDefaultValue(new CodeValue("5"));
			EmbeddedObject eo = block(f, truck, "truck", 100);
			// The type's default for speed is 5, but this object's value is 10, and the copy must
			// take 10.
			eo.getParamValue(speed).setValue(new CodeValue("10"));
			f.viewer.setSelectionToElement(eo, true);
			MireMexPreferences.getPreferenceStore().setValue("LibraryDeveloperMode", true); // the menu offers it to library developers
			// Answers are given in order: select every parameter in the dialog, then confirm.
			f.answerDialog("Select All", "OK");
			action(f.contextMenu(), GetParametersFromObjectAction.class).run();
			Parameter copy = f.aoc.getParameters().get(0);
			assertEquals("speed", copy.getName());
			assertEquals("10", copy.getDefaultValue().getCode());
			// The object's value now refers to the container's new parameter by name.
			assertEquals("speed", eo.getParamValue(speed).getValue().getCode(), "the object takes the new parameter");
			MiremexWorkspace.getCommandStack().undo();
			assertTrue(f.aoc.getParameters().isEmpty());
			// Undo removes the copied parameter and restores the object's own value of 10.
			assertEquals("10", eo.getParamValue(speed).getValue().getCode());
		}
	}
}
