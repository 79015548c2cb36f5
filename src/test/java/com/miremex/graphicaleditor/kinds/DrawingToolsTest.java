/*
 * Each test arms palette tools through the Palette helpers on an EditorFixture and draws with
 * simulated presses, drags, clicks and keys. It then checks the geometry, ends or parent of what
 * was made, and the cases where nothing may be made, where create gives an empty list. points
 * renders an element's absolute coordinates as text for comparison. Kinds are looped with a fresh
 * fixture each, so what one kind leaves behind does not reach the next.
 */
package com.miremex.graphicaleditor.kinds;

import static com.miremex.graphicaleditor.kinds.Palette.make;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.graphicaleditor.EditorFixture;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IDifference;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.IResizable;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.LevelGate;
import com.miremex.objectmodel.elements.graphical.markup.OvalWall;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.Pathway;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.Storage;
import com.miremex.objectmodel.elements.graphical.markup.TargetLine;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.fluid.BulkConveyorBelt;
import com.miremex.objectmodel.elements.graphical.markup.fluid.Pipe;
import com.miremex.objectmodel.elements.graphical.markup.fluid.StorageTank;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.CustomStation;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.FlowStatistics;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.RoundRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.objectmodel.elements.graphical.statechart.State;
import com.miremex.objectmodel.elements.graphical.variables.AuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;

import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.junit.jupiter.api.Test;

/** The palette items' creation, line, path and connection tools, each kind they draw. */
class DrawingToolsTest {
	/** The absolute points of a point list element, every step-th entry from the first. */
	private static String points(AbstractModelElement e, int step) {
		// The two casts throw ClassCastException for a kind that lacks either type.
		PointList list = ((IPolylineModel) e).getPointList();
		AbstractGraphicalElement g = (AbstractGraphicalElement) e;
		StringBuilder s = new StringBuilder();
		// The point list is relative to the element, so each entry is shifted by its X and Y and
		// then rounded. Step 3 on the path kinds lands only on the clicked vertices, skipping the
		// control points between them.
		for (int i = 0; i < list.size(); i += step) {
			PrecisionPoint p = new PrecisionPoint();
			list.getPoint(p, i);
			s.append(Math.round(g.getX() + p.preciseX())).append(',').append(Math.round(g.getY() + p.preciseY())).append(' ');
		}
		// trim drops the space left after the last point.
		return s.toString().trim();
	}

	@Test
	void pressDragReleaseSpansTheElementAndUndoRemovesIt() {
		for (Class<?> kind : List.of(State.class, Rectangle.class, RoundRectangle.class, Oval.class, RectangleNode.class,
				RectangleWall.class, OvalWall.class, Storage.class, StorageTank.class)) {
			try (EditorFixture f = new EditorFixture()) {
				// Press at (100, 100), drag to (200, 180), release: a drag 100 wide and 80 high.
				AbstractGraphicalElement e = (AbstractGraphicalElement) make(f, kind, 100, 100, 200, 180);
				// boxes, ovals (centre and radii) and tanks (a circle on the longer side) span the drag
				Map<String, String> s = Palette.state(e);
				// Resizable kinds report a box, kinds with a Diameter property report a corner and
				// a diameter, and the rest report a centre and two radii, all as text.
				String box = e instanceof IResizable r ? e.getX() + " " + e.getY() + " " + r.getWidth() + " " + r.getHeight()
						: s.containsKey("Diameter") ? e.getX() + " " + e.getY() + " " + s.get("Diameter")
						: e.getX() + " " + e.getY() + " " + s.get("Radius X") + " " + s.get("Radius Y");
				// From the 100 by 80 drag, the box starts at (100, 100). The tank's circle takes
				// the longer side, 100, from (100, 100), so its position is (150, 150). The oval
				// has its centre at (150, 140) and radii 50 and 40.
				assertEquals(e instanceof IResizable ? "100.0 100.0 100.0 80.0" : s.containsKey("Diameter") ? "150.0 150.0 100.0"
						: "150.0 140.0 50.0 40.0", box, kind.getSimpleName());
				assertTrue(f.viewer.getSelectedElements().contains(e));
				// One undo removes the element just made.
				MiremexWorkspace.getCommandStack().undo();
				assertTrue(!Palette.all(f).contains(e), kind.getSimpleName());
			}
		}
		try (EditorFixture f = new EditorFixture()) {
			// Esc in the middle of the drag: nothing is made, the selection tool is back
			List<AbstractModelElement> before = Palette.all(f);
			Palette.arm(f, Rectangle.class);
			// Button 1 goes down, and the move carries the BUTTON1 state mask, so a drag is in
			// progress when Esc comes.
			f.mouse(SWT.MouseDown, 100, 100, 1, 0);
			f.mouse(SWT.MouseMove, 150, 150, 0, SWT.BUTTON1);
			f.key(SWT.KeyDown, SWT.ESC, (char) SWT.ESC, 0);
			// The release after Esc must make nothing.
			f.mouse(SWT.MouseUp, 150, 150, 1, SWT.BUTTON1);
			assertEquals(before, Palette.all(f));
			assertTrue(f.toolManager.getActiveTool() instanceof com.miremex.graphicaleditor.tools.SelectionTool);
		}
	}

	@Test
	void aClickPerPointAndADoubleClickOrEnterEnds() {
		for (Class<?> kind : List.of(Polyline.class, Curve.class, PolygonNode.class, TargetLine.class, Pipe.class, CustomStation.class)) {
			try (EditorFixture f = new EditorFixture()) {
				AbstractModelElement e = (AbstractModelElement) make(f, kind, 100, 100, 200, 100, 200, 200);
				// Whatever the kind, the element keeps exactly the three drawn points, in absolute
				// coordinates.
				assertEquals("100,100 200,100 200,200", points(e, 1), kind.getSimpleName());
			}
		}
		// one segment: the release ends it
		for (Class<?> kind : List.of(Line.class, FlowStatistics.class, LevelGate.class)) {
			try (EditorFixture f = new EditorFixture()) {
				Palette.arm(f, kind);
				// The release at (200, 160) ends a single segment, so its deltas are (100, 60).
				f.drag(100, 100, 200, 160, 0);
				IDifference e = (IDifference) Palette.find(f, kind);
				assertEquals(100, e.getDX(), 1e-9, kind.getSimpleName());
				assertEquals(60, e.getDY(), 1e-9, kind.getSimpleName());
			}
		}
		try (EditorFixture f = new EditorFixture()) {
			Palette.arm(f, Polyline.class);
			// Backspace and Enter before the first click take nothing back and end nothing
			f.key(SWT.KeyDown, SWT.BS, (char) SWT.BS, 0);
			f.key(SWT.KeyDown, SWT.CR, '\r', 0);
			// Each point is a move and then a click, so the tool sees the pointer where it clicks.
			for (int[] p : new int[][] { { 100, 100 }, { 300, 100 } }) {
				f.mouse(SWT.MouseMove, p[0], p[1], 0, 0);
				f.click(p[0], p[1], 0);
			}
			f.mouse(SWT.MouseMove, 300, 200, 0, 0);
			f.key(SWT.KeyDown, SWT.CR, '\r', 0); // ends at the pointer
			// Enter with the pointer at (300, 200) adds that place as the last point.
			assertEquals("100,100 300,100 300,200", points(Palette.find(f, Polyline.class), 1));
			// a polygon node of two points encloses nothing: it is not made
			assertEquals(List.of(), Palette.create(f, PolygonNode.class, 100, 300, 200, 300));
		}
		try (EditorFixture f = new EditorFixture()) {
			GISMap map = make(f, GISMap.class, 20, 20);
			GISRegion region = make(f, GISRegion.class, 100, 100, 200, 100, 200, 200);
			// The region drawn over the map is placed inside the map, not directly in the agent
			// type.
			assertSame(map, region.getParent());
			assertEquals(3, region.getPointList().size());
		}
	}

	@Test
	void pathsHaveAVertexPerClickAndADragSetsTheTangents() {
		for (Class<?> kind : List.of(Path.class, Wall.class, Pathway.class, RailTrack.class, Road.class, Conveyor.class, BulkConveyorBelt.class)) {
			try (EditorFixture f = new EditorFixture()) {
				// The answer is registered before drawing, because the scale question comes up
				// while the first road or track is made.
				if (kind == RailTrack.class || kind == Road.class) {
					Palette.answer(f, dialog -> Palette.press(dialog, "&Yes")); // the first road or track proposes a scale
				}
				AbstractModelElement e = (AbstractModelElement) make(f, kind, 100, 100, 300, 100, 300, 250);
				// Three clicks give three vertices, and points steps by 3 to skip the control
				// points.
				assertEquals("100,100 300,100 300,250", points(e, 3), kind.getSimpleName());
			}
		}
		try (EditorFixture f = new EditorFixture()) {
			Palette.arm(f, Path.class);
			// Backspace and Enter before the first click take nothing back and end nothing
			f.key(SWT.KeyDown, SWT.BS, (char) SWT.BS, 0);
			f.key(SWT.KeyDown, SWT.CR, '\r', 0);
			f.mouse(SWT.MouseMove, 100, 100, 0, 0);
			f.click(100, 100, 0);
			f.mouse(SWT.MouseMove, 300, 100, 0, 0);
			// At the second vertex the button goes down at (300, 100) and is dragged 60 down
			// before release.
			f.drag(300, 100, 300, 160, 0);
			Palette.clicks(f, 500, 100);
			Path path = Palette.find(f, Path.class);
			// Entry 3 is the second vertex, with two control points between each pair of vertices.
			String[] p = points(path, 1).split(" ");
			assertEquals("300,100", p[3]);
			// the drag of 60 down at the second vertex turns its tangent: its control points leave the straight line
			assertNotEquals("100", p[4].split(",")[1]);
			// and the path leaves the vertex along the drag (no cusp): the outgoing control point is where the drag ended
			assertEquals("300,160", p[5]);
			// a drag, Backspace: the dragged vertex is taken back with its tangent, so a plain click there makes a plain vertex
			Palette.arm(f, Path.class);
			f.mouse(SWT.MouseMove, 100, 300, 0, 0);
			f.click(100, 300, 0);
			f.mouse(SWT.MouseMove, 300, 300, 0, 0);
			f.drag(300, 300, 300, 360, 0);
			f.key(SWT.KeyDown, SWT.BS, (char) SWT.BS, 0);
			Palette.clicks(f, 300, 300, 400, 450);
			// The second path is the one that is not the first.
			p = points(Palette.all(f).stream().filter(e -> e instanceof Path && e != path).findFirst().orElseThrow(), 1).split(" ");
			assertEquals("300,300", p[3]);
			// The offset (14, 21) from (300, 300) points the same way as (100, 150), the step to
			// the next vertex (400, 450).
			assertEquals("314,321", p[5]); // toward the next vertex, not the mirror of the incoming control point (325,300)
			// a path of one click (then a double-click on it) has no length: it is not made
			assertEquals(List.of(), Palette.create(f, Path.class, 100, 300));
		}
	}

	@Test
	void connectionsJoinTheElementsTheyAreDrawnBetween() {
		try (EditorFixture f = new EditorFixture()) {
			// Two stocks lie 300 apart on y 100, and the flow is drawn from (100, 100) to (400,
			// 100) between them.
			StockVariable a = make(f, StockVariable.class, 100, 100), b = make(f, StockVariable.class, 400, 100);
			Flow flow = make(f, Flow.class, 100, 100, 400, 100);
			assertSame(a, flow.getSource());
			assertSame(b, flow.getTarget());
			Parameter p = make(f, Parameter.class, 100, 300);
			AuxVariable aux = make(f, AuxVariable.class, 400, 300);
			// Drawn from the parameter to the aux, so the source and target follow the drawing
			// direction.
			Link link = make(f, Link.class, 100, 300, 400, 300);
			assertSame(p, link.getSource());
			assertSame(aux, link.getTarget());
			// a link may not end on a parameter: drawn from the aux onto one, nothing is made
			assertEquals(List.of(), Palette.create(f, Link.class, 400, 300, 100, 300));
			Palette.assertDrawnAndEditable(f, flow);
		}
		try (EditorFixture f = new EditorFixture()) {
			// attractors: a click per attractor inside the node, a double-click ends; one undo takes them all
			RectangleNode node = make(f, RectangleNode.class, 100, 100, 300, 250);
			Palette.arm(f, Attractor.class);
			Palette.clicks(f, 150, 150, 250, 200);
			assertEquals(2, node.getAttractors().size());
			Palette.assertPaints(f, node.getAttractors().get(0));
			// One undo removes both attractors together.
			MiremexWorkspace.getCommandStack().undo();
			assertEquals(0, node.getAttractors().size());
		}
	}
}
