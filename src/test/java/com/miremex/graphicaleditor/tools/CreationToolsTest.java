/*
 * Tests that palette creation tools build elements from mouse events on the editor fixture. Each
 * test snapshots the container's elements, arms a tool made from an ElementItem for the element
 * class, and replays clicks and double-clicks. It then finds the new elements by comparing against
 * the snapshot, so the snapshot must be taken before any click. The polyline test then returns to
 * the default tool to check that a double-click on a drawn line inserts a point.
 */
package com.miremex.graphicaleditor.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.graphicaleditor.EditorFixture;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.statechart.State;
import com.miremex.objectmodel.elements.graphical.statechart.Transition;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.ElementFactory;
import com.miremex.views.palette.GEPaletteView;
import com.miremex.views.palette.model.ElementItem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.junit.jupiter.api.Test;

/** A transition drawn with the tool armed from its palette item; a double-click on a drawn line adds a point. */
class CreationToolsTest {
	/**
	 * Creates elements through ElementCreator under the given parent and names each type by its
	 * simple class name; the transition test wraps it instead of repeating it.
	 */
	static final ElementFactory FACTORY = new ElementFactory() {
		@Override
		public <T extends AbstractModelElement> T create(Class<T> c, IContainer parent) {
			return ElementCreator.createElement(c, parent);
		}

		@Override
		public String elementTypeNameByClass(Class<? extends AbstractModelElement> c) {
			return c.getSimpleName();
		}
	};

	/**
	 * Arms the tool with the shared FACTORY.
	 */
	private static void arm(EditorFixture f, Class<? extends AbstractModelElement> type) {
		arm(f, type, FACTORY);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void arm(EditorFixture f, Class<? extends AbstractModelElement> type, ElementFactory factory) {
		// The tool class is looked up in GEPaletteView.elementToTool by element class; the raw
		// Class cast is what the unchecked and rawtypes suppression covers.
		ElementItem item = new ElementItem(type, null, (Class) GEPaletteView.elementToTool.get(type), factory);
		ITool tool = item.createTool();
		// Fails with the element's simple name when the item yields no tool for that class.
		assertNotNull(tool, type.getSimpleName());
		f.toolManager.setActiveTool(tool);
	}

	/**
	 * Keeps elements of the asked type that were not in the snapshot, in collectElements order;
	 * callers' get(0) throws when nothing was created.
	 */
	private static <T> List<T> created(EditorFixture f, Class<T> type, List<?> before) {
		List<T> result = new ArrayList<>();
		for (Object e : ObjModelUtils.collectElements(f.aoc)) {
			if (type.isInstance(e) && !before.contains(e)) {
				result.add(type.cast(e));
			}
		}
		return result;
	}

	private static List<?> children(EditorFixture f) {
		// List.copyOf gives an unmodifiable copy, so elements added later never show up in the
		// snapshot.
		return List.copyOf(ObjModelUtils.collectElements(f.aoc));
	}

	@Test
	void clicksMakeAPolylineThatADoubleClickEndsAndADoubleClickOnItAddsAPoint() {
		try (EditorFixture f = new EditorFixture()) {
			List<?> before = children(f);
			arm(f, Polyline.class);
			f.click(100, 100, 0);
			f.click(200, 100, 0);
			f.click(200, 200, 0);
			// Three clicks give three points; the double-click on the last click's spot ends the
			// line without adding a fourth, as the next asserts check.
			f.mouse(SWT.MouseDoubleClick, 200, 200, 1, 0);
			Polyline line = created(f, Polyline.class, before).get(0);
			assertEquals(3, line.getPointList().size());
			// The line's x is the first click's x, 100.
			assertEquals(100, line.getX(), 1e-9);
			f.toolManager.setDefaultTool();
			// On the default tool this click at 150,100 lies on the first segment from 100,100 to
			// 200,100 and selects the line, so the double-click there inserts a point: 3 becomes
			// 4.
			f.click(150, 100, 0);
			f.mouse(SWT.MouseDoubleClick, 150, 100, 1, 0);
			assertEquals(4, line.getPointList().size());
		}
	}

	@Test
	void aTransitionDrawnFromStateToStateConnectsThem() {
		try (EditorFixture f = new EditorFixture()) {
			State a = f.add(State.class), b = f.add(State.class);
			a.setX(100);
			a.setY(100);
			b.setX(300);
			b.setY(100);
			for (State s : List.of(a, b)) {
				s.setWidth(60);
				s.setHeight(40);
			}
			// Flushing lays out the states' figures at their new bounds before any event is aimed
			// at them.
			f.flush();
			List<?> before = children(f);
			// without a shown label: the label editor that would follow needs the label's figure
			arm(f, Transition.class, new ElementFactory() {
				@Override
				public <T extends AbstractModelElement> T create(Class<T> c, IContainer parent) {
					// The created element is cast to AbstractGraphicalElement only to switch its
					// label off.
					T e = FACTORY.create(c, parent);
					((AbstractGraphicalElement) e).setShowLabel(false);
					return e;
				}

				@Override
				public String elementTypeNameByClass(Class<? extends AbstractModelElement> c) {
					return c.getSimpleName();
				}
			});
			// 130,120 falls inside a (x 100..160, y 100..140) and 330,120 inside b (300..360), so
			// the drawn transition starts on a and ends on b.
			f.click(130, 120, 0);
			f.mouse(SWT.MouseMove, 330, 120, 0, 0);
			f.click(330, 120, 0);
			f.mouse(SWT.MouseDoubleClick, 330, 120, 1, 0);
			Transition t = created(f, Transition.class, before).get(0);
			assertSame(a, t.getSource());
			assertSame(b, t.getTarget());
		}
	}
}
