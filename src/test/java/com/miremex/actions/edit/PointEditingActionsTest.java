/*
 * Drives the editor's context-menu point actions on polylines, curves, paths and queue lines, and
 * checks the resulting point lists, positions and undo. Each test builds elements in its own
 * EditorFixture, which try-with-resources closes at the end. It runs an action taken from a
 * context menu opened at a canvas point, then feeds the action mouse moves, clicks and a closing
 * double-click. The shared command stack lets one undo reverse the last action as a single step.
 * The vertices helper turns relative points into absolute "x,y" text so whole shapes can be
 * compared in one assertion.
 */
package com.miremex.actions.edit;

import static com.miremex.graphicaleditor.EditorFixture.action;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.graphicaleditor.EditorFixture;
import com.miremex.graphicaleditor.edit.PolylineEditor;
import com.miremex.graphicaleditor.tools.SelectionTool;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.CommandStack;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueLine;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.swt.SWT;
import org.junit.jupiter.api.Test;

/** The point and shape editing actions of the editor's context menu on a polyline, a curve and a path. */
class PointEditingActionsTest {
	/**
	 * The workspace's command stack, so undo here reverses whatever command the last action
	 * pushed.
	 */
	private final CommandStack stack = MiremexWorkspace.getCommandStack();

	/**
	 * Sends a move to the point before the click, the same order as a user's pick.
	 */
	private static void pick(EditorFixture f, int x, int y) {
		f.mouse(SWT.MouseMove, x, y, 0, 0);
		f.click(x, y, 0);
	}

	@Test
	void theMenuReversesAppendsSplitsAndEditsPointsAndSetsCurvesAndSegments() {
		try (EditorFixture f = new EditorFixture()) {
			Polyline line = f.add(Polyline.class);
			line.setX(100);
			line.setY(100);
			// Points are relative to (100,100), so the absolute vertices are (100,100), (200,100)
			// and (200,200), and (150,100) lies on the first segment.
			line.setPointList(new PointList(new int[] {0, 0, 100, 0, 100, 100}));
			f.flush();
			f.click(150, 100, 0);
			// Reversing moves the origin to the old last vertex (200,200); the old first vertex
			// (100,100) then sits at relative (-100,-100).
			action(f.contextMenu(150, 100), ChangeDirectionAction.class).run();
			assertEquals(200, line.getX(), 1e-9);
			assertEquals(200, line.getY(), 1e-9);
			assertEquals(-100, line.getPointList().getLastPoint().preciseY(), 1e-9);
			// One undo restores the original origin, so reversing is a single command.
			stack.undo();
			assertEquals(100, line.getX(), 1e-9);

			// append: the ends are offered; the last one picked, each click adds a point, a double-click ends
			action(f.contextMenu(150, 100), AppendPointsAction.class).run();
			// The first pick only chooses the end at (200,200); only the pick at (300,200) adds a
			// point, so three points become four.
			pick(f, 200, 200);
			pick(f, 300, 200);
			f.mouse(SWT.MouseDoubleClick, 300, 200, 1, 0);
			assertEquals(4, line.getPointList().size());
			// split at an inner vertex: two lines
			f.toolManager.setDefaultTool();
			f.click(150, 100, 0);
			action(f.contextMenu(150, 100), SplitAction.class).run();
			// The line is now (100,100), (200,100), (200,200), (300,200); splitting at the inner
			// vertex (200,100) leaves this line with its first two points and puts the rest in a
			// second polyline.
			pick(f, 200, 100);
			assertEquals(2, line.getPointList().size());
			assertEquals(2, ObjModelUtils.collectElements(f.aoc).stream().filter(Polyline.class::isInstance).count());

			f.click(150, 100, 0);
			action(f.contextMenu(150, 100), SplitAction.class).run(); // two points: no inner one to split at
			// With no inner vertex the split does not start, and the selection tool stays active.
			assertInstanceOf(SelectionTool.class, f.toolManager.getActiveTool());
			action(f.contextMenu(150, 100), EditPointsAction.class).run();
			assertInstanceOf(PolylineEditor.class, f.viewer.getCurrentEditor());

			Curve curve = f.add(Curve.class);
			curve.setX(100);
			curve.setY(300);
			curve.setPointList(new PointList(new int[] {0, 0, 100, 0, 200, 50}));
			f.flush();
			f.viewer.setSelectionToElement(curve, true);
			action(f.contextMenu(150, 300), ControlPointsAction.class).run();
			assertTrue(curve.isControlPoints());
			// Three vertices give nine points, three times the vertex count.
			assertEquals(9, curve.getPointList().size());

			Path path = f.add(Path.class);
			path.setX(300);
			path.setY(100);
			f.flush();
			f.viewer.setSelectionToElement(path, true);
			// Snapshot of the path's own points, used to check that undo restores every
			// coordinate.
			int[] before = path.getPointList().toIntArray();
			action(f.contextMenu(325, 100), ChangeSegmentAction.class).run();
			pick(f, 325, 100);
			// Index 4 of the flat array is the x of the third point.
			assertEquals(25, path.getPointList().toIntArray()[4], "the segment's control point");
			stack.undo();
			assertArrayEquals(before, path.getPointList().toIntArray());
		}
	}

	/** The absolute vertices of the element, every step-th point. */
	private static String vertices(AbstractGraphicalElement e, int step) {
		// The cast requires a polyline-like element; points are stored relative to the element's X
		// and Y, so those are added back.
		PointList list = ((IPolylineModel) e).getPointList();
		StringBuilder s = new StringBuilder();
		// A step of 3 keeps only the vertices of paths and queue lines and skips the two control
		// points that follow each one.
		for (int i = 0; i < list.size(); i += step) {
			s.append(Math.round(e.getX() + list.getPoint(i).preciseX())).append(',').append(Math.round(e.getY() + list.getPoint(i).preciseY())).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	void pointsAddedAtTheStartComeBeforeTheFirstPoint() {
		try (EditorFixture f = new EditorFixture()) {
			// a path: its first point picked from the menu's append, then a click per point, a double-click ends
			Path path = f.add(Path.class);
			path.setX(100);
			path.setY(100);
			// Vertices sit at points 0 and 3, which are absolute (100,100) and (200,100); the
			// other four points are control points.
			path.setPointList(new PointList(new int[] {0, 0, 0, 0, 25, 0, 100, 0, 75, 0, 125, 0}));
			f.flush();
			f.viewer.setSelectionToElement(path, true);
			action(f.contextMenu(150, 100), AppendPointsAction.class).run();
			// Picking the start end (100,100) means the new points go before it, so the last pick,
			// (50,200), becomes the first vertex.
			pick(f, 100, 100);
			pick(f, 100, 200);
			pick(f, 50, 200);
			f.mouse(SWT.MouseDoubleClick, 50, 200, 1, 0);
			assertEquals("50,200 100,200 100,100 200,100", vertices(path, 3));
			// The figure's bounds must grow to take in the new first vertex.
			assertTrue(f.viewer.getFigureManager().getFigureByModelElement(path).getBounds().contains(50, 200));
			stack.undo();
			assertEquals("100,100 200,100", vertices(path, 3));

			// a polyline: its first point stays, the new ones come before it
			Polyline line = f.add(Polyline.class);
			// The absolute vertices are (300,100) and (400,100); picking (300,100) selects the
			// start end.
			line.setX(300);
			line.setY(100);
			line.setPointList(new PointList(new int[] {0, 0, 100, 0}));
			f.flush();
			f.viewer.setSelectionToElement(line, true);
			action(f.contextMenu(350, 100), AppendPointsAction.class).run();
			pick(f, 300, 100);
			pick(f, 300, 200);
			pick(f, 250, 200);
			f.mouse(SWT.MouseDoubleClick, 250, 200, 1, 0);
			assertEquals("250,200 300,200 300,100 400,100", vertices(line, 1));

			// a queue line: its menu adds points at the start
			QueueLine queue = f.add(QueueLine.class);
			queue.setX(100);
			queue.setY(300);
			f.flush();
			f.viewer.setSelectionToElement(queue, true);
			// The queue line's far end, which adding points at the start must leave unchanged.
			String end = vertices(queue, 3).split(" ")[1];
			// Here no end pick is needed: the first click already adds a point before the start.
			action(f.contextMenu(), AddPointsAction.class).run();
			pick(f, 100, 350);
			pick(f, 50, 350);
			f.mouse(SWT.MouseDoubleClick, 50, 350, 1, 0);
			assertEquals("50,350 100,350 100,300 " + end, vertices(queue, 3));
		}
	}
}
