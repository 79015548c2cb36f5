/*
 * Each kind gets a fresh EditorFixture, closed by try-with-resources, and is made through its
 * palette item. Then assertDrawnAndEditable checks that it paints, changes under a mouse drag and
 * comes back with one undo. The number of coordinates matches the tool: two for a click or drop,
 * four for a press-drag-release, six for the line tools' clicks ending in a double-click.
 */
package com.miremex.graphicaleditor.kinds;

import static com.miremex.graphicaleditor.kinds.Palette.assertDrawnAndEditable;
import static com.miremex.graphicaleditor.kinds.Palette.make;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.actions.edit.control.CreateCustomControlAction;
import com.miremex.graphicaleditor.EditorFixture;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.controls.Button;
import com.miremex.objectmodel.elements.graphical.controls.CheckBox;
import com.miremex.objectmodel.elements.graphical.controls.ComboBox;
import com.miremex.objectmodel.elements.graphical.controls.EditBox;
import com.miremex.objectmodel.elements.graphical.controls.FileChooser;
import com.miremex.objectmodel.elements.graphical.controls.ListBox;
import com.miremex.objectmodel.elements.graphical.controls.ProgressBar;
import com.miremex.objectmodel.elements.graphical.controls.RadioButtons;
import com.miremex.objectmodel.elements.graphical.controls.Slider;
import com.miremex.objectmodel.elements.graphical.controls.Window3D;
import com.miremex.objectmodel.elements.graphical.shapes.Arc;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.Camera3D;
import com.miremex.objectmodel.elements.graphical.shapes.Canvas;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Light3D;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.RoundRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.elements.graphical.shapes.ViewArea;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Controls and presentation, 3D: from the palette, drawn, edited by mouse, undone. */
class PresentationKindsTest {
	/**
	 * A separate fixture per kind keeps one kind's elements and undo history out of the next; all
	 * kinds get the same points.
	 */
	private static void each(List<Class<?>> kinds, int... xy) {
		for (Class<?> kind : kinds) {
			try (EditorFixture f = new EditorFixture()) {
				assertDrawnAndEditable(f, (AbstractModelElement) make(f, kind, xy));
			}
		}
	}

	@Test
	void controlsAndPresentation() {
		// One point: a click for these tools, or a drop for items without a tool.
		each(List.of(Button.class, CheckBox.class, EditBox.class, RadioButtons.class, Slider.class, ComboBox.class, Arc.class,
				Text.class, Canvas.class, Group.class, ViewArea.class), 100, 100);
		// Pressed at (100,100) and released at (200,160).
		each(List.of(Rectangle.class, RoundRectangle.class, Oval.class), 100, 100, 200, 160);
		// Clicks at (100,100) and (200,100), then a double-click at (200,200) ends the line.
		each(List.of(Line.class, Polyline.class, Curve.class), 100, 100, 200, 100, 200, 200);
		// the lowest edition (no licence) refuses these from the palette; a model holding them shows them
		for (Class<? extends AbstractModelElement> kind : List.of(ListBox.class, FileChooser.class, ProgressBar.class, CADDrawing.class)) {
			try (EditorFixture f = new EditorFixture()) {
				// An empty list shows the palette added nothing; the element is then added to the
				// model directly and placed at (100,100).
				assertEquals(List.of(), Palette.create(f, kind, 100, 100), kind.getSimpleName());
				AbstractGraphicalElement e = (AbstractGraphicalElement) f.add(kind);
				e.setX(100);
				e.setY(100);
				// Flushing lets the viewer build the figure before painting is checked.
				f.flush();
				assertDrawnAndEditable(f, e);
			}
		}
		try (EditorFixture f = new EditorFixture()) {
			// a control linked to a variable, from the variable's context menu
			Parameter p = make(f, Parameter.class, 100, 200);
			new CreateCustomControlAction(f.viewer, p, "", Slider.class, "").run();
			// Only one Slider exists in this fixture, so the first found is the one the action
			// made.
			Slider slider = Palette.find(f, Slider.class);
			assertEquals(p.getName(), slider.getLink().getName());
			assertTrue(slider.isLinkTo());
			// Both coordinates are compared within 1e-9.
			assertEquals(150, slider.getX(), 1e-9);
			assertEquals(150, slider.getY(), 1e-9);
			assertDrawnAndEditable(f, slider);
		}
	}

	@Test
	void anArcFilledWithAMaterialIsSelectedByAClickInsideIt() {
		try (EditorFixture f = new EditorFixture()) {
			Arc arc = make(f, Arc.class, 100, 100);
			// The colour fill is cleared so the area is filled by the material alone.
			arc.setFillColor(null);
			arc.setFillMaterial(MaterialEnum.BRICK);
			// With nothing selected, the selection that follows comes only from the click.
			f.viewer.setSelectionToElements(List.of(), true);
			f.flush();
			// This checks that the hit test covers the material-filled inside, not just the
			// outline.
			f.click(111, 106, 0); // halfway between the centre and the arc, within its angle
			assertEquals(List.of(arc), List.copyOf(f.viewer.getSelectedElements()));
		}
	}

	@Test
	void threeD() {
		each(List.of(Window3D.class, Camera3D.class, Light3D.class), 100, 100);
		try (EditorFixture f = new EditorFixture()) {
			// a 3D object asks whether to scale it to the agent type's scale: No leaves it unscaled
			Palette.answer(f, dialog -> Palette.press(dialog, Palette.controls(dialog).stream()
					.filter(org.eclipse.swt.widgets.Button.class::isInstance).map(b -> ((org.eclipse.swt.widgets.Button) b).getText())
					.filter(t -> t.contains("No")).findFirst().orElseThrow()));
			Object3D object = make(f, Object3D.class, 100, 100);
			// The flag is false because the dialog was answered with No.
			assertFalse(object.isAutoScale());
			assertDrawnAndEditable(f, object);
		}
	}
}
