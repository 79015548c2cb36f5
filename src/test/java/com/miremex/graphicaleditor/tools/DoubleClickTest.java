/*
 * Tests the editor's double-click and key editing of each element kind on the fixture's canvas.
 * Helpers place an element and flush, send a click plus double-click, and type into whatever
 * in-place Text editor is open, ending it with a key. One long test walks arcs, images, 3D
 * objects, embedded objects, ports, paths, text and parameter labels. Each step restores the
 * default tool or ends its editing before the next starts. The last step compares printed canvas
 * pixels before and after a cancelled label edit at zoom 2.
 */
package com.miremex.graphicaleditor.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.graphicaleditor.EditorFixture;
import com.miremex.graphicaleditor.edit.ArcBoxEditor;
import com.miremex.graphicaleditor.edit.ArcDefaultEditor;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.shapes.Arc;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.ui.ElementCreator;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;

/** A double-click edits each kind its own way; Shift+double-click continues markup; F2 edits a label. */
class DoubleClickTest {
	/**
	 * Flushes after placing the element so its figure exists where the following events land.
	 */
	private static <T extends AbstractGraphicalElement> T at(EditorFixture f, Class<T> type, int x, int y) {
		T e = f.add(type);
		e.setX(x);
		e.setY(y);
		f.flush();
		return e;
	}

	/**
	 * Sends a full click, then a MouseDoubleClick at the same point with the same modifiers.
	 */
	private static void doubleClick(EditorFixture f, int x, int y, int stateMask) {
		f.click(x, y, stateMask);
		f.mouse(SWT.MouseDoubleClick, x, y, 1, stateMask);
	}

	/** The in-place editor's text becomes this; then the key ends the editing. */
	private static void type(EditorFixture f, String text, int keyCode, int stateMask) {
		// Takes the first SWT Text among the figure canvas's children; orElseThrow fails the test
		// when no in-place editor is open.
		org.eclipse.swt.widgets.Text editor = Arrays.stream(f.viewer.getFigureCanvas().getChildren())
				.filter(org.eclipse.swt.widgets.Text.class::isInstance).map(org.eclipse.swt.widgets.Text.class::cast).findFirst().orElseThrow();
		editor.setText(text);
		Event e = new Event();
		e.keyCode = keyCode;
		e.stateMask = stateMask;
		// The key goes straight to the editor's listeners, and the flush lets the display process
		// what it triggers.
		editor.notifyListeners(SWT.KeyDown, e);
		f.flush();
	}

	@Test
	void eachKindHasItsDoubleClick() {
		try (EditorFixture f = new EditorFixture()) {
			at(f, Arc.class, 100, 100);
			// The first double-click on the arc opens its box editor; a second one moves on to the
			// default editor.
			doubleClick(f, 122, 112, 0);
			assertInstanceOf(ArcBoxEditor.class, f.viewer.getCurrentEditor());
			doubleClick(f, 122, 112, 0);
			assertInstanceOf(ArcDefaultEditor.class, f.viewer.getCurrentEditor());

			Image image = at(f, Image.class, 200, 100);
			boolean original = image.isOriginalSize();
			doubleClick(f, 210, 110, 0);
			// A double-click flips the image's original-size flag, whichever value it started
			// with.
			assertEquals(!original, image.isOriginalSize());

			Object3D object = at(f, Object3D.class, 300, 100);
			Object before = object.getAxisOrder();
			doubleClick(f, 306, 105, 0); // beside its centre handle
			assertNotEquals(before, object.getAxisOrder());

			// an embedded object opens its class's editor; a port starts a connector
			ActiveObjectClass type = ElementCreator.createElementWithFlag(ActiveObjectClass.class, f.model, true);
			Rectangle icon = ElementCreator.createElement(Rectangle.class, type);
			icon.setEmbeddedIcon(true);
			ObjModelUtils.addToContainer(type, icon);
			EmbeddedObject eo = new EmbeddedObject("block", type);
			eo.setX(100);
			eo.setY(250);
			f.aoc.addModelElement(eo);
			f.flush();
			doubleClick(f, 110, 260, 0);
			// The fixture records opened classes in order, so the last entry must be this class.
			assertSame(type, f.opened.get(f.opened.size() - 1));
			at(f, Port.class, 400, 250);
			doubleClick(f, 400, 250, 0);
			assertInstanceOf(ConnectionCreationTool.class, f.toolManager.getActiveTool());
			f.toolManager.setDefaultTool();

			at(f, Path.class, 100, 350);
			// MOD2 (Shift) with the double-click is what hands over to the path creation tool.
			doubleClick(f, 125, 350, SWT.MOD2);
			assertInstanceOf(PathCreationTool.class, f.toolManager.getActiveTool());
			f.toolManager.setDefaultTool();

			Text text = at(f, Text.class, 300, 300);
			doubleClick(f, 305, 305, 0);
			assertInstanceOf(TextEditTool.class, f.toolManager.getActiveTool());
			// Enter with MOD1 ends the text editing and writes the typed text into the element.
			type(f, "changed", SWT.CR, SWT.MOD1);
			assertEquals("changed", text.getText());

			Parameter parameter = at(f, Parameter.class, 450, 350);
			f.viewer.setSelectionToElement(parameter, true);
			// F2 acts on the current selection, so the parameter is selected first.
			f.key(SWT.KeyDown, SWT.F2, (char) 0, 0);
			assertInstanceOf(LabelEditTool.class, f.toolManager.getActiveTool());
			type(f, "rate", SWT.CR, 0);
			assertEquals("rate", parameter.getName());
			f.key(SWT.KeyDown, SWT.F2, (char) 0, 0);
			type(f, "2 rate", SWT.CR, 0); // not a Java name: Enter is refused, editing goes on
			assertInstanceOf(LabelEditTool.class, f.toolManager.getActiveTool());
			// Esc cancels: the tool goes back to selection and the name keeps its last accepted
			// value, "rate".
			type(f, "speed", SWT.ESC, 0);
			assertInstanceOf(SelectionTool.class, f.toolManager.getActiveTool());
			assertEquals("rate", parameter.getName());

			// at zoom 200 %: a double-click on a label starts its editing, and after Esc the label is drawn again at once
			parameter.setX(100);
			parameter.setY(100);
			f.viewer.getZoomManager().setZoom(2);
			f.viewer.getFigureCanvas().scrollTo(0, 0);
			f.flush();
			// The label's figure bounds are in model coordinates; scaling by 2 turns them into
			// canvas pixels, since the zoom is 2 and the view is scrolled to the origin.
			org.eclipse.draw2d.geometry.Rectangle label = f.viewer.getFigureManager().getFigureByModelElement(parameter.getLabel()).getBounds().getCopy().scale(2);
			org.eclipse.draw2d.geometry.Point name = label.getCenter();
			f.click(name.x, name.y, 0); // selects the parameter; the second press is on its label's handle (SWT's order of events)
			// The canvas as printed before editing starts, kept for the pixel comparison.
			ImageData shown = f.print();
			f.mouse(SWT.MouseDown, name.x, name.y, 1, 0);
			f.mouse(SWT.MouseDoubleClick, name.x, name.y, 1, SWT.BUTTON1);
			f.mouse(SWT.MouseUp, name.x, name.y, 1, SWT.BUTTON1);
			assertInstanceOf(LabelEditTool.class, f.toolManager.getActiveTool());
			f.print(); // the canvas paints while the name is edited
			type(f, "speed", SWT.ESC, 0);
			ImageData after = f.print();
			// Only the low byte of each pixel is compared, with a tolerance of 64, over the
			// label's scaled rectangle.
			for (int x = label.x; x < label.right(); x++)
				for (int y = label.y; y < label.bottom(); y++)
					assertEquals(shown.getPixel(x, y) & 0xff, after.getPixel(x, y) & 0xff, 64, "label's pixel " + x + ", " + y);
		}
	}
}
