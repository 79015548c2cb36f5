/*
 * Drives the selection handles of elements through real mouse events and checks the model changes
 * they make. Most tests place elements with at(), then hand them to drag(). That helper selects
 * the element and finds one handle on the viewer's handle layer. It drags the handle's centre and
 * compares full property snapshots: the drag must change something, one undo must restore every
 * property, and redo must reapply them. Undo and redo use the shared workspace command stack. One
 * test calls PathwayUtilities directly, without an editor.
 */
package com.miremex.graphicaleditor.handles;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.graphicaleditor.EditorFixture;
import com.miremex.graphicaleditor.PathwayUtilities;
import com.miremex.graphicaleditor.edit.ArcBoxEditor;
import com.miremex.graphicaleditor.edit.ArcDefaultEditor;
import com.miremex.graphicaleditor.handles.point.ConnectionHandle;
import com.miremex.graphicaleditor.handles.point.PointHandle;
import com.miremex.graphicaleditor.handles.resize.ResizeHandle;
import com.miremex.graphicaleditor.handles.resize.StorageHandle;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.CommandStack;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.Pathway;
import com.miremex.objectmodel.elements.graphical.markup.Storage;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueSerpentine;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.shapes.Arc;
import com.miremex.objectmodel.elements.graphical.shapes.Camera3D;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.ui.ElementCreator;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.swt.SWT;
import org.junit.jupiter.api.Test;

/** Dragging a handle of the selected element changes it, and one undo takes the change back. */
class HandleDragTest {
	/**
	 * The workspace-wide command stack; every undo and redo in these tests goes through it.
	 */
	private final CommandStack stack = MiremexWorkspace.getCommandStack();

	/**
	 * Adds the element through the fixture, places it, and flushes so that its figure and handles
	 * match the new position before anyone clicks or drags.
	 */
	private static <T extends AbstractGraphicalElement> T at(EditorFixture f, Class<T> type, int x, int y) {
		T e = f.add(type);
		e.setX(x);
		e.setY(y);
		f.flush();
		return e;
	}

	/**
	 * Snapshot of every property as text: String.valueOf turns null into "null" and compares
	 * values by their string form.
	 */
	private static Map<String, String> state(AbstractModelElement e) {
		Map<String, String> m = new TreeMap<>();
		e.getPropertyNames().forEach(name -> m.put(name, String.valueOf(e.getPropertyValue(name))));
		if (e instanceof AbstractGraphicalElement g && g.getLabel() != null) {
			// The label's properties join under a "label " prefix, so a drag that moves only the
			// label still counts as a change and cannot overwrite an element property of the same
			// name.
			m.putAll(state(g.getLabel()).entrySet().stream().collect(java.util.stream.Collectors.toMap(x -> "label " + x.getKey(), Map.Entry::getValue)));
		}
		return m;
	}

	/** Selects the element, drags the index-th of its handles of the type by (dx, dy): it changes; undo restores it, redo redoes it. */
	private void drag(EditorFixture f, AbstractModelElement e, Class<? extends AbstractHandle> type, int index, int dx, int dy) {
		// Selecting the element and flushing makes its handles appear on the handle layer before
		// they are searched.
		f.viewer.setSelectionToElement(e, true);
		f.flush();
		// Handles of the requested type keep the layer's order, and index skips that many; for a
		// polyline, index 1 is the handle of its second point.
		AbstractHandle h = f.viewer.getHandleLayer().getChildren().stream().filter(type::isInstance).map(AbstractHandle.class::cast)
				.skip(index).findFirst().orElseThrow();
		Point p = h.getBounds().getCenter();
		// The handle's centre is converted into the coordinates that the fixture's drag takes;
		// getCenter returns a new point, so the handle itself is not altered.
		f.viewer.translateToRelative(p);
		Map<String, String> before = state(e);
		f.drag(p.x, p.y, p.x + dx, p.y + dy, 0);
		Map<String, String> after = state(e);
		assertNotEquals(before, after, type.getSimpleName() + " of " + e);
		// A single undo must restore the whole snapshot, which fails if the drag was recorded as
		// several commands.
		stack.undo();
		assertEquals(before, state(e), "one undo");
		stack.redo();
		assertEquals(after, state(e));
	}

	@Test
	void resizeHandleDragIsOneUndoableCommand() {
		try (EditorFixture f = new EditorFixture()) {
			Rectangle r = at(f, Rectangle.class, 100, 100);
			r.setWidth(60);
			r.setHeight(40);
			f.flush();
			// Clicking (130, 120), the centre of the 60 by 40 rectangle at (100, 100), selects it
			// so that its resize handles exist.
			f.click(130, 120, 0);
			ResizeHandle se = f.viewer.getHandleLayer().getChildren().stream()
					.filter(h -> h instanceof ResizeHandle && ((ResizeHandle) h).getType() == ResizeHandle.HANDLE_SE)
					.map(ResizeHandle.class::cast).findFirst().orElseThrow();
			// The copy keeps translateToRelative, which changes its argument, from moving the
			// handle's own position.
			Point p = se.getPosition().getCopy();
			f.viewer.translateToRelative(p);

			// Worked: the south-east corner moves by (30, 20), so the width becomes 60 + 30 = 90
			// and the height 40 + 20 = 60, while x stays at the anchor 100.
			f.drag(p.x, p.y, p.x + 30, p.y + 20, 0);
			assertEquals(90, r.getWidth(), 1e-9);
			assertEquals(60, r.getHeight(), 1e-9);
			assertEquals(100, r.getX(), 1e-9);

			stack.undo();
			assertEquals(60, r.getWidth(), 1e-9);
			assertEquals(40, r.getHeight(), 1e-9);
			// After that one undo nothing is left to undo, so the drag added exactly one command.
			assertFalse(stack.canUndo(), "the whole drag was one command");
			stack.redo();
			assertEquals(90, r.getWidth(), 1e-9);
			// dragged past the opposite corner: the size stays positive, the shape lies beyond the anchor
			f.drag(p.x + 30, p.y + 20, p.x - 90, p.y - 50, 0);
			// Worked: the corner ends at (160 - 90, 140 - 50) = (70, 90), left of and above the
			// anchor (100, 100), so x 70 and y 90 with width 100 - 70 = 30 and height 100 - 90 =
			// 10.
			assertEquals(List.of(70.0, 90.0, 30.0, 10.0), List.of(r.getX(), r.getY(), r.getWidth(), r.getHeight()));
		}
	}

	@Test
	void aPointDragAtAnotherZoomMovesThatPointOnly() {
		try (EditorFixture f = new EditorFixture()) {
			// The zoom is set before any element is made, so every handle is drawn and dragged at
			// double scale.
			f.viewer.getZoomManager().setZoom(2);
			Polyline line = at(f, Polyline.class, 100, 100);
			line.setPointList(new PointList(new int[] {0, 0, 60, 0, 120, 30}));
			f.flush();
			drag(f, line, PointHandle.class, 1, 0, 40);
			// Worked: a 40 pixel drag at zoom 2 moves only the middle point, by 40 / 2 = 20 in the
			// model; the other points stay put.
			assertArrayEquals(new int[] {0, 0, 60, 20, 120, 30}, line.getPointList().toIntArray());
			stack.undo();
			assertArrayEquals(new int[] {0, 0, 60, 0, 120, 30}, line.getPointList().toIntArray());
		}
	}

	@Test
	void rotatePointConnectionEndLabelArcAngleAndXZHandles() {
		try (EditorFixture f = new EditorFixture()) {
			Rectangle r = at(f, Rectangle.class, 100, 100);
			drag(f, r, RotateHandle.class, 0, 60, 30);
			assertNotEquals(0, r.getRotation(), 1e-9);

			Polyline line = at(f, Polyline.class, 100, 250);
			line.setPointList(new PointList(new int[] {0, 0, 50, 0}));
			drag(f, line, PointHandle.class, 1, 0, 40);
			// At zoom 1 the drag maps one to one: point (50, 0) plus (0, 40) gives (50, 40).
			assertEquals(new Point(50, 40), line.getPointList().getPoint(1));

			drag(f, at(f, Curve.class, 100, 320), PointHandle.class, 1, 0, 30);
			drag(f, at(f, Path.class, 100, 380), ConnectionHandle.class, 1, 30, 20);
			drag(f, at(f, Pathway.class, 300, 250), PointHandle.class, 3, 30, 30);
			drag(f, at(f, QueueSerpentine.class, 300, 350), PointHandle.class, 3, 30, 30);

			// a connector from the agent's port to the port of a block, whose end goes to another block's
			ActiveObjectClass type = ElementCreator.createElementWithFlag(ActiveObjectClass.class, f.model, true);
			Port in = ElementCreator.createElementWithFlag(Port.class, type, true);
			Rectangle icon = ElementCreator.createElement(Rectangle.class, type);
			icon.setEmbeddedIcon(true);
			ObjModelUtils.addToContainer(type, icon);
			// Two blocks of the same type stand 80 apart in y, b at (400, 100) and c at (400,
			// 180).
			EmbeddedObject b = new EmbeddedObject("b", type), c = new EmbeddedObject("c", type);
			b.setX(400);
			b.setY(100);
			c.setX(400);
			c.setY(180);
			f.aoc.addModelElement(b);
			f.aoc.addModelElement(c);
			Connector connector = f.add(Connector.class);
			connector.setSource(at(f, Port.class, 300, 100));
			connector.setTarget(new EmbeddedConnectableReference<>(b, in));
			connector.setX(300);
			connector.setY(100);
			// The points are relative to the connector's place (300, 100), so the end at (100, 0)
			// lies on b at (400, 100).
			connector.setPointList(new PointList(new int[] {0, 0, 100, 0}));
			f.flush();
			drag(f, connector, ConnectionHandle.class, 1, 0, 80);
			// Dragging the end handle down by 80 brings it to c's place, so the target is
			// reconnected to c's port "in".
			assertEquals(new EmbeddedConnectableReference<>(c, in), connector.getTarget());

			Parameter parameter = at(f, Parameter.class, 450, 300);
			// The label handle moves only the label, which the snapshot catches through its "label
			// " entries.
			drag(f, parameter, LabelHandle.class, 0, 20, 15);

			Arc arc = at(f, Arc.class, 500, 100);
			drag(f, arc, ArcEndPointHandle.class, 0, -25, -25);
			Camera3D camera = at(f, Camera3D.class, 500, 250);
			drag(f, camera, RotateXZHandle.class, 0, 0, 40);
		}
	}

	@Test
	void aSerpentineTurnBetweenAnchorsInARowTakesTheHeightAskedFor() {
		// anchors (0,0), (60,0) and (120,0), the first with radius 10: the middle one asked for 20 gets 20
		PointList points = new PointList(new int[] {0, 0, 0, -10, 0, 10, 60, 0, 60, -10, 60, 10, 120, 0, 120, -10, 120, 10});
		// The points come in threes, an anchor followed by two more, so index 3 is the middle
		// anchor (60, 0).
		assertEquals(20, PathwayUtilities.getRadiusByHeight(points, 3, 20), 1e-9);
	}

	@Test
	void anArcHandleDragCancelledWithEscPutsTheArcBack() {
		try (EditorFixture f = new EditorFixture()) {
			at(f, Arc.class, 100, 100);
			// the end and middle handles as a click selects it, then an end handle of the box editor a double-click gives
			List<Class<?>> handles = List.of(ArcEndPointHandle.class, ArcMiddlePointHandle.class, ArcEndPointHandle.class);
			for (int i = 0; i < handles.size(); i++) {
				// The click on empty canvas clears any selection, so the click on the arc at (122,
				// 112) selects it afresh with the default editor.
				f.click(300, 300, 0);
				f.click(122, 112, 0);
				if (i == 2) {
					// In the third round a double-click on the arc switches to the box editor,
					// whose end handle is then dragged.
					f.mouse(SWT.MouseDoubleClick, 122, 112, 1, 0);
				}
				Class<?> editor = i == 2 ? ArcBoxEditor.class : ArcDefaultEditor.class;
				assertInstanceOf(editor, f.viewer.getCurrentEditor());
				List<Point> before = centres(f);
				Point p = f.viewer.getHandleLayer().getChildren().stream().filter(handles.get(i)::isInstance)
						.map(h -> ((AbstractHandle) h).getBounds().getCenter()).findFirst().orElseThrow();
				f.mouse(SWT.MouseDown, p.x, p.y, 1, 0);
				f.mouse(SWT.MouseMove, p.x - 40, p.y + 60, 0, SWT.BUTTON1);
				// Esc is pressed while the button is still held, before the release, so that the
				// release does not finish a drag that was already cancelled.
				f.key(SWT.KeyDown, SWT.ESC, SWT.ESC, SWT.BUTTON1);
				f.mouse(SWT.MouseUp, p.x - 40, p.y + 60, 1, SWT.BUTTON1);
				// back where they stood, within the few pixels between the press and the handle's exact place
				List<Point> after = centres(f);
				for (int k = 0; k < before.size(); k++) {
					assertTrue(before.get(k).getDistance(after.get(k)) < 5, handles.get(i).getSimpleName() + ": " + before + " became " + after);
				}
			}
		}
	}

	private static List<Point> centres(EditorFixture f) {
		// Centres are listed in layer order, so the before and after lists are compared handle by
		// handle.
		return f.viewer.getHandleLayer().getChildren().stream().map(h -> ((AbstractHandle) h).getBounds().getCenter()).toList();
	}

	@Test
	void theAisleAboveAStorageFollowsItsHandle() {
		try (EditorFixture f = new EditorFixture()) {
			// a new storage has its aisle 10 above it; one whose aisle was dragged above keeps it as a negative height
			Storage fresh = at(f, Storage.class, 100, 150), dragged = at(f, Storage.class, 300, 150);
			fresh.setHeight(60);
			dragged.setHeight(60);
			dragged.setAisleHeight(-30);
			f.flush();
			drag(f, fresh, StorageHandle.class, 0, 0, -20);
			// Worked: the fresh storage's aisle starts 10 above it, and dragging its handle up 20
			// makes the height 10 + 20 = 30.
			assertEquals(30, Math.abs(fresh.getAisleHeight()), 1e-9);
			drag(f, dragged, StorageHandle.class, 0, 0, -20);
			// Worked: from a stored height of -30 the same drag gives 50, and the aisle stays
			// above the storage.
			assertEquals(50, Math.abs(dragged.getAisleHeight()), 1e-9);
			assertFalse(dragged.isAisleBelow());
		}
	}

	@Test
	void aPathwayPointSnapsToTheGridWhenThePathwayIsOffIt() {
		try (EditorFixture f = new EditorFixture()) {
			Pathway pathway = at(f, Pathway.class, 305, 253);
			drag(f, pathway, PointHandle.class, 3, 33, 31); // its second turn's point, from (355, 253)
			Point p = pathway.getPointList().getPoint(3);
			// The point is stored relative to the pathway, so it is shifted by the pathway's (305,
			// 253); unsnapped it would land at (355 + 33, 253 + 31) = (388, 284), but (390, 280)
			// is expected.
			assertEquals(new Point(390, 280), p.getTranslated((int) pathway.getX(), (int) pathway.getY()));
		}
	}
}
