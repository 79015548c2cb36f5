/*
 * Drives an EditorFixture through user-level events and checks the result. create snapshots every
 * element under f.aoc before and after acting through a palette item, and returns the difference.
 * The drop helpers replay SWT drag-and-drop through the fixture's dispatcher, using
 * DropTargetEvents built by reflection. answer polls the display on a timer to reply to a dialog
 * that opens later. The edit checks compare a property map (state) before a drag or key press,
 * after it, and after one undo on the workspace command stack, so the element must have a figure
 * in the viewer.
 */
package com.miremex.graphicaleditor.kinds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.graphicaleditor.EditorFixture;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.tools.CreationTool;
import com.miremex.graphicaleditor.tools.ITool;
import com.miremex.graphicaleditor.tools.LabelEditTool;
import com.miremex.graphicaleditor.tools.SelectionTool;
import com.miremex.graphicaleditor.tools.TextEditTool;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.ui.DefaultElementFactory;
import com.miremex.views.palette.GEPaletteView;
import com.miremex.views.palette.model.PaletteItem;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * What a user does with a palette item (GEPaletteView.createElementItem): arms its tool and draws
 * on the canvas (press-drag-release for creation tools; for line, path and connection tools a
 * click per point and a double-click on the last), or, for an item without a tool, drags it onto
 * the canvas. Then the checks every kind of element passes: its figure paints, and an edit by
 * mouse (a handle drag, else a move) changes it and one undo takes the change back.
 */
public final class Palette {
	/**
	 * Only static helpers; no instance is ever made.
	 */
	private Palette() {
	}

	/** Creates an element of the type through its palette item at the canvas points (x, y pairs); returns the new elements. */
	static List<AbstractModelElement> create(EditorFixture f, Class<?> type, int... xy) {
		// removeAll compares by equals, so only elements absent from this snapshot count as
		// created, even if older ones change.
		List<AbstractModelElement> before = all(f);
		PaletteItem item = GEPaletteView.createElementItem(type, new DefaultElementFactory());
		ITool tool = item.createTool();
		// A toolless item is dropped at the first point only; any further coordinates are ignored.
		if (tool == null) {
			drop(f, item.createDragData(null), DND.DROP_COPY, xy[0], xy[1]);
		} else {
			f.toolManager.setActiveTool(tool);
			if (tool instanceof CreationTool) {
				// Needs four numbers: press at (xy[0], xy[1]) and release at (xy[2], xy[3]), e.g.
				// 100,100 to 200,160; fewer throws ArrayIndexOutOfBoundsException.
				f.drag(xy[0], xy[1], xy[2], xy[3], 0);
			} else {
				clicks(f, xy);
			}
		}
		// A label or text tool left active after creation would take later input, so its editor is
		// closed first.
		if (f.toolManager.getActiveTool() instanceof LabelEditTool || f.toolManager.getActiveTool() instanceof TextEditTool) {
			escapeInPlaceEditor(f);
		}
		List<AbstractModelElement> created = all(f);
		created.removeAll(before);
		return created;
	}

	/** Esc in the in-place text editor (label or text) ends it. */
	static void escapeInPlaceEditor(EditorFixture f) {
		// The editor lives as a Text child of the figure canvas; each such child gets a KeyDown
		// carrying Esc as both key code and character.
		for (Control c : f.viewer.getFigureCanvas().getChildren()) {
			if (c instanceof org.eclipse.swt.widgets.Text) {
				Event e = new Event();
				e.keyCode = SWT.ESC;
				e.character = SWT.ESC;
				c.notifyListeners(SWT.KeyDown, e);
			}
		}
		// Flushing runs the queued events before the tool is checked.
		f.flush();
		assertTrue(f.toolManager.getActiveTool() instanceof SelectionTool, "in-place editor ended");
	}

	/** Arms the tool of the type's palette item, as the palette does when the user turns to the editor. */
	static void arm(EditorFixture f, Class<?> type) {
		f.toolManager.setActiveTool(GEPaletteView.createElementItem(type, new DefaultElementFactory()).createTool());
	}

	/** The element of the type below the agent type (the first). */
	static <T> T find(EditorFixture f, Class<T> type) {
		// Takes the first match in ModelUtilities.addContainerChildren order; none throws
		// NoSuchElementException.
		return type.cast(all(f).stream().filter(type::isInstance).findFirst().orElseThrow());
	}

	/** The first new element of the type made through its palette item. */
	static <T> T make(EditorFixture f, Class<T> type, int... xy) {
		// create may return several new elements; only the first instance of the type is kept, and
		// none fails the test.
		Object e = create(f, type, xy).stream().filter(type::isInstance).findFirst().orElse(null);
		assertNotNull(e, type.getSimpleName() + " created");
		return type.cast(e);
	}

	/** A click per point, the last one a double-click (SWT's order of events). */
	static void clicks(EditorFixture f, int... xy) {
		// xy must hold a non-empty, even number of values; each point gets a move and then a full
		// click.
		for (int i = 0; i < xy.length; i += 2) {
			f.mouse(SWT.MouseMove, xy[i], xy[i + 1], 0, 0);
			f.click(xy[i], xy[i + 1], 0);
		}
		// The last point is pressed once more as SWT reports a second click: Down, DoubleClick,
		// Up. For 100,100,200,100,200,200 that means three clicks and then a double-click at
		// (200,200). BUTTON1 sits in the state mask of DoubleClick and Up because the button is
		// down then.
		int x = xy[xy.length - 2], y = xy[xy.length - 1];
		f.mouse(SWT.MouseDown, x, y, 1, 0);
		f.mouse(SWT.MouseDoubleClick, x, y, 1, SWT.BUTTON1);
		f.mouse(SWT.MouseUp, x, y, 1, SWT.BUTTON1);
	}

	/** Drags the data onto the canvas point as a drag source and the editor's drop target do (SWT's order of events). */
	public static void drop(EditorFixture f, Object data, int operation, int x, int y) {
		dropAt(f, data, operation, () -> new Point(x, y));
	}

	/** As {@link #drop}, to the point the drag shows once it is over the canvas (a target's feedback). */
	static void dropAt(EditorFixture f, Object data, int operation, java.util.function.Supplier<Point> where) {
		// The object travels through ObjectTransfer, so the TransferData passed on is null.
		ObjectTransfer.getInstance().setObject(data);
		dropAt(f, null, operation, where);
	}

	/** Files (the transfer data of a FileTransfer) dragged from outside onto the canvas point. */
	static void dropFiles(EditorFixture f, TransferData files, int x, int y) {
		// Clearing ObjectTransfer keeps an object from an earlier drag from being read instead of
		// the files.
		ObjectTransfer.getInstance().setObject(null);
		dropAt(f, files, DND.DROP_COPY, () -> new Point(x, y));
	}

	/**
	 * Replays enter, three overs, leave, dropAccept and drop on the same dispatcher, then flushes
	 * so the drop's effects are applied.
	 */
	private static void dropAt(EditorFixture f, TransferData type, int operation, java.util.function.Supplier<Point> where) {
		// the drag enters at the canvas' edge and moves over it to the point
		f.dispatcher.dragEnter(dropEvent(f, type, operation, 1, 1));
		f.dispatcher.dragOver(dropEvent(f, type, operation, 5, 5));
		// The target is read only after two overs, so a supplier can use feedback shown once the
		// drag is over the canvas.
		Point p = where.get();
		f.dispatcher.dragOver(dropEvent(f, type, operation, p.x / 2, p.y / 2));
		DropTargetEvent e = dropEvent(f, type, operation, p.x, p.y);
		f.dispatcher.dragOver(e);
		// dragLeave comes before dropAccept and drop, in the order SWT sends them when a drop
		// happens.
		f.dispatcher.dragLeave(e);
		f.dispatcher.dropAccept(e);
		f.dispatcher.drop(e);
		f.flush();
	}

	/**
	 * DropTargetEvent is built from SWT's package-private DNDEvent, so both constructors are
	 * opened by reflection. Coordinates are converted to display coordinates, as SWT drop events
	 * carry them. Any reflective failure becomes an IllegalStateException.
	 */
	private static DropTargetEvent dropEvent(EditorFixture f, TransferData type, int operation, int x, int y) {
		try {
			Class<?> dnd = Class.forName("org.eclipse.swt.dnd.DNDEvent");
			Constructor<?> c = dnd.getDeclaredConstructor();
			c.setAccessible(true);
			Event e = (Event) c.newInstance();
			e.widget = f.viewer.getFigureCanvas();
			org.eclipse.swt.graphics.Point p = f.viewer.getFigureCanvas().toDisplay(x, y);
			e.x = p.x;
			e.y = p.y;
			Constructor<DropTargetEvent> k = DropTargetEvent.class.getDeclaredConstructor(dnd);
			k.setAccessible(true);
			DropTargetEvent event = k.newInstance(e);
			// Setting detail and operations to the same value offers the target this one operation
			// and chooses it.
			event.detail = operation;
			event.operations = operation;
			event.currentDataType = type;
			return event;
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** Answers the next dialog that opens: the answer gets its shell once the dialog shows. */
	static void answer(EditorFixture f, Consumer<Shell> answer) {
		// The one-slot array lets the lambda reschedule itself.
		Runnable[] check = { null };
		check[0] = () -> {
			// Polling stops once the fixture's shell is disposed, so the timer does not outlive
			// the fixture.
			if (f.shell.isDisposed()) {
				return;
			}
			// The first visible shell other than the fixture's is answered once; otherwise the
			// check runs again in 100 ms. Timers fire only while events are dispatched, e.g.
			// inside a modal dialog's loop.
			for (Shell s : f.display.getShells()) {
				if (s != f.shell && s.isVisible()) {
					answer.accept(s);
					return;
				}
			}
			f.display.timerExec(100, check[0]);
		};
		f.display.timerExec(100, check[0]);
	}

	/** Presses the dialog's button with the text. */
	static void press(Shell dialog, String text) {
		for (Control c : controls(dialog)) {
			// The text must match exactly; a disabled button fails the test, and Selection is sent
			// straight to the button without a mouse click.
			if (c instanceof Button b && text.equals(b.getText())) {
				assertTrue(b.isEnabled(), text + " enabled");
				b.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * Depth-first, each parent listed before its children.
	 */
	static List<Control> controls(Composite parent) {
		List<Control> list = new ArrayList<>();
		for (Control c : parent.getChildren()) {
			list.add(c);
			if (c instanceof Composite k) {
				list.addAll(controls(k));
			}
		}
		return list;
	}

	/** Every element below the agent type. */
	static List<AbstractModelElement> all(EditorFixture f) {
		List<AbstractModelElement> list = new ArrayList<>();
		ModelUtilities.addContainerChildren(list, f.aoc);
		return list;
	}

	/** The element's figure is there and paints: the canvas shows pixels with it that it does not show without it. */
	static void assertPaints(EditorFixture f, AbstractModelElement e) {
		AbstractFigure figure = f.viewer.getFigureManager().getFigureByModelElement(e);
		assertNotNull(figure, e + " has a figure");
		// The figure is hidden only for the second print and shown again in finally, so a failing
		// print does not leave it hidden.
		ImageData with = f.print(), without;
		figure.setVisible(false);
		try {
			without = f.print();
		} finally {
			figure.setVisible(true);
		}
		// One differing pixel is enough to pass.
		int n = 0;
		for (int x = 0; x < with.width; x++) {
			for (int y = 0; y < with.height; y++) {
				n += with.getPixel(x, y) == without.getPixel(x, y) ? 0 : 1;
			}
		}
		assertTrue(n > 0, e + " paints");
	}

	/** The element's properties as text: equal texts, equal states. */
	static Map<String, String> state(AbstractModelElement e) {
		// The TreeMap orders names so two maps compare equal whatever order getPropertyNames
		// gives; String.valueOf writes a null value as "null".
		Map<String, String> m = new TreeMap<>();
		for (String name : e.getPropertyNames()) {
			m.put(name, String.valueOf(e.getPropertyValue(name)));
		}
		return m;
	}

	/**
	 * Selects the element and drags the first of its handles (other than the label's) that a press
	 * reaches, or else the element itself, by (dx, dy): the element changes; one undo restores it.
	 */
	static void assertEditsAndUndoes(EditorFixture f, AbstractModelElement e, int dx, int dy) {
		// Handles appear in the handle layer only after the selection is flushed.
		f.viewer.setSelectionToElement(e, true);
		f.flush();
		for (Object o : f.viewer.getHandleLayer().getChildren()) {
			if (o instanceof AbstractHandle h && !(h instanceof LabelHandle) && h.isVisible()) {
				Point c = h.getBounds().getCenter();
				// Only a handle that the selection tool finds at its own centre is dragged, which
				// skips one covered by another. Its bounds are absolute, so the centre is made
				// relative for the fixture's drag.
				if (SelectionTool.findHandle(c, f.viewer) == h) {
					f.viewer.translateToRelative(c);
					assertDragChangesAndUndoes(f, e, c, dx, dy);
					return;
				}
			}
		}
		// No handle qualifies, so the element itself is moved.
		assertDragChangesAndUndoes(f, e, grabPoint(f, e), dx, dy);
	}

	/** Selects the element and drags it by (dx, dy) (not a handle): it changes; one undo restores it. */
	static void assertMovesAndUndoes(EditorFixture f, AbstractModelElement e, int dx, int dy) {
		f.viewer.setSelectionToElement(e, true);
		f.flush();
		assertDragChangesAndUndoes(f, e, grabPoint(f, e), dx, dy);
	}

	/** Selects the element and nudges it with the right arrow key: it changes; one undo restores it. */
	static void assertNudgesAndUndoes(EditorFixture f, AbstractModelElement e) {
		f.viewer.setSelectionToElement(e, true);
		f.flush();
		Map<String, String> before = state(e);
		f.key(SWT.KeyDown, SWT.ARROW_RIGHT, (char) 0, 0);
		f.key(SWT.KeyUp, SWT.ARROW_RIGHT, (char) 0, 0);
		assertNotEquals(before, state(e), e + " nudged");
		// A single undo must restore every property, so the nudge has to be one command.
		MiremexWorkspace.getCommandStack().undo();
		f.flush();
		assertEquals(before, state(e), e + " undone");
	}

	private static void assertDragChangesAndUndoes(EditorFixture f, AbstractModelElement e, Point p, int dx, int dy) {
		Map<String, String> before = state(e);
		f.drag(p.x, p.y, p.x + dx, p.y + dy, 0);
		// The check fails if the drag changed none of the element's properties as text.
		assertNotEquals(before, state(e), e + " edited by a drag at " + p);
		MiremexWorkspace.getCommandStack().undo();
		f.flush();
		assertEquals(before, state(e), e + " undone");
	}

	/** A point of the element's figure, nearest its middle, where a press finds the element and no handle. */
	static Point grabPoint(EditorFixture f, AbstractModelElement e) {
		// Candidates form a 7×7 grid at eighths of the bounds, nearest the centre first. A 100×60
		// figure at (100,100) starts with i=j=4, giving (150,130), its centre.
		Rectangle b = f.viewer.getFigureManager().getFigureByModelElement(e).getBounds();
		List<Point> points = new ArrayList<>();
		for (int i = 1; i < 8; i++) {
			for (int j = 1; j < 8; j++) {
				points.add(new Point(b.x + b.width * i / 8, b.y + b.height * j / 8));
			}
		}
		points.sort(java.util.Comparator.comparingDouble(p -> p.getDistance(b.getCenter())));
		for (Point p : points) {
			// The point must hit this element, not one above it, and no handle.
			if (f.viewer.getFigureManager().findElementAt(p, 1, false, true) == e && SelectionTool.findHandle(p, f.viewer) == null) {
				return p;
			}
		}
		throw new AssertionError("no point of " + e + " to grab in " + b);
	}

	/** The checks of every kind: drawn, edited by mouse, undone. */
	static void assertDrawnAndEditable(EditorFixture f, AbstractModelElement e) {
		// Painting is checked before editing, so the pixel comparison sees the figure as created,
		// not as dragged.
		assertPaints(f, e);
		assertEditsAndUndoes(f, e, 20, 30);
	}
}
