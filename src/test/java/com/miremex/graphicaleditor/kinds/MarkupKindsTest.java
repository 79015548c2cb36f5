/*
 * Exercises the space-markup kinds end to end, each case in a fresh EditorFixture closed by
 * try-with-resources, so no case sees another's elements. Plain kinds go through each, which needs
 * only the kind and its click points. Kinds that must land on a path-like host go through dropOnto
 * once the host is drawn, and the first road or rail track goes through drawFirst, which answers
 * the scale dialog. Interaction cases drive raw SWT mouse and key events through the fixture, then
 * check the model, and most end with one undo that must bring the earlier state back.
 */
package com.miremex.graphicaleditor.kinds;

import static com.miremex.graphicaleditor.kinds.Palette.assertDrawnAndEditable;
import static com.miremex.graphicaleditor.kinds.Palette.assertPaints;
import static com.miremex.graphicaleditor.kinds.Palette.make;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.actions.edit.AddServiceAction;
import com.miremex.actions.edit.ClearLaneConnectorsAction;
import com.miremex.actions.edit.ResetLaneConnectorsAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.graphicaleditor.EditorFixture;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.tools.JunctionTool;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IDifference;
import com.miremex.objectmodel.elements.graphical.IOffset;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.LevelGate;
import com.miremex.objectmodel.elements.graphical.markup.NetworkPort;
import com.miremex.objectmodel.elements.graphical.markup.OvalWall;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.Pathway;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.Storage;
import com.miremex.objectmodel.elements.graphical.markup.TargetLine;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.fluid.BulkConveyorBelt;
import com.miremex.objectmodel.elements.graphical.markup.fluid.Pipe;
import com.miremex.objectmodel.elements.graphical.markup.fluid.StorageTank;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorPointNode;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.objectmodel.elements.graphical.markup.material.CustomStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.PositionOnConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.RackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.Robot;
import com.miremex.objectmodel.elements.graphical.markup.material.StackerCraneSystem;
import com.miremex.objectmodel.elements.graphical.markup.material.TransferTable;
import com.miremex.objectmodel.elements.graphical.markup.material.TurnStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Turntable;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMap;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMapTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.FlowStatistics;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithArea;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Services;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.road.BusStop;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingLot;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.fake.PedFakeDensityMap;
import com.miremex.python.ElementManager;
import com.miremex.python.PythonOMElementWrapper;
import com.miremex.python.PythonWorkspace;
import com.miremex.util.IdGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** Space markup from the palette (drawn, dropped, dropped onto its target), drawn, edited by mouse, undone. */
class MarkupKindsTest {
	/**
	 * Runs every kind in its own fixture with the same click points, so a kind that fails leaves
	 * nothing behind for the next. The number of coordinate pairs picks the drawing gesture: one
	 * pair for a point kind, two for a box, three for a polyline.
	 */
	private static void each(List<Class<?>> kinds, int... xy) {
		for (Class<?> kind : kinds) {
			// A new fixture for each kind means the element under test is the only one in the
			// agent type.
			try (EditorFixture f = new EditorFixture()) {
				assertDrawnAndEditable(f, (AbstractModelElement) make(f, kind, xy));
			}
		}
	}

	/** Elements dropped onto the path-like element at (x, 100) sit on it at the drop point. */
	private static void dropOnto(EditorFixture f, AbstractModelElement target, int x, Class<?>... kinds) {
		for (Class<?> kind : kinds) {
			// Each kind is dropped on the host's line at y 100. The drop x advances 60 per kind,
			// so for a drop starting at 150 the three kinds land at 150, 210 and 270 and do not
			// fall on one another's spot.
			AbstractGraphicalElement e = (AbstractGraphicalElement) make(f, kind, x, 100);
			assertSame(target, e.getParent(), kind.getSimpleName());
			// The offset along the host must match the drop x less the host's X, within 20 pixels.
			// For the second kind above, that is 210 minus the host's X.
			assertEquals(x - ((AbstractGraphicalElement) target).getX(), ((IOffset) e).getOffset(), 20, kind.getSimpleName());
			assertPaints(f, e);
			Palette.assertNudgesAndUndoes(f, e); // along the target

			x += 60;
		}
	}

	/** The first path-like element of the kind drawn in an agent type without markup asks to fit its scale to it. */
	private static <T> T drawFirst(EditorFixture f, Class<T> kind, int... xy) {
		// The answer is registered before make, because the scale dialog opens while the element
		// is being drawn and would block otherwise.
		Palette.answer(f, dialog -> Palette.press(dialog, "&Yes"));
		// The scale's state is captured before drawing, so the assertion below can prove that
		// pressing Yes changed it.
		Map<String, String> scale = Palette.state(f.aoc.getScale());
		T e = make(f, kind, xy);
		assertNotEquals(scale, Palette.state(f.aoc.getScale()), "scale proposed for " + kind.getSimpleName());
		return e;
	}

	/** Shift+double-click (SWT's order of events) on the end of a path-like element at (x, y): its tool continues it from there. */
	private static void continueFrom(EditorFixture f, int x, int y) {
		// The plain click with MOD2 (Shift) supplies the first press and release of the
		// double-click.
		f.click(x, y, SWT.MOD2);
		// The second press comes before MouseDoubleClick, as SWT delivers it. BUTTON1 is in the
		// state mask of the double-click and release because the button is still held then.
		f.mouse(SWT.MouseDown, x, y, 1, SWT.MOD2);
		f.mouse(SWT.MouseDoubleClick, x, y, 1, SWT.MOD2 | SWT.BUTTON1);
		f.mouse(SWT.MouseUp, x, y, 1, SWT.MOD2 | SWT.BUTTON1);
	}

	@Test
	void spaceMarkup() {
		// Path and PolygonNode take three points, RectangleNode two corners, PointNode and
		// NetworkPort a single click.
		each(List.of(Path.class, PolygonNode.class), 100, 100, 200, 100, 200, 200);
		each(List.of(RectangleNode.class), 100, 100, 200, 160);
		each(List.of(PointNode.class, NetworkPort.class), 100, 100);
		try (EditorFixture f = new EditorFixture()) {
			// a path drawn from node to node connects them; moving a node takes the path's end along
			RectangleNode a = make(f, RectangleNode.class, 80, 80, 140, 140), b = make(f, RectangleNode.class, 280, 80, 340, 140);
			Path path = make(f, Path.class, 140, 100, 280, 100);
			assertSame(a, path.getSource());
			assertSame(b, path.getTarget());
			// The point list is kept as its string form so it can be compared after b is edited
			// and the edit undone.
			String points = String.valueOf(path.getPointList());
			Palette.assertEditsAndUndoes(f, b, 40, 60);
			// After the move of b is undone, the path's points must be back exactly as captured.
			assertEquals(points, String.valueOf(path.getPointList()));
			// an attractor dropped into a node belongs to it
			Attractor attractor = make(f, Attractor.class, 110, 110);
			assertSame(a, attractor.getParent());
			// The point 500,330 is inside no node, so the tool ends without making anything and
			// create returns an empty list.
			assertEquals(List.of(), Palette.create(f, Attractor.class, 500, 330), "a click off any node ends the tool, nothing made");
			assertDrawnAndEditable(f, attractor);
			// the agent type's scale (ruler)
			assertDrawnAndEditable(f, f.aoc.getScale());
		}
	}

	@Test
	void pedestrian() {
		// Line-like pedestrian kinds take three points, the wall boxes two corners, the escalator
		// group a single click.
		each(List.of(Wall.class, TargetLine.class, FlowStatistics.class, LevelGate.class, Pathway.class), 100, 100, 200, 100, 200, 200);
		each(List.of(RectangleWall.class, OvalWall.class), 100, 100, 200, 160);
		each(List.of(EscalatorGroup.class), 100, 100);
		try (EditorFixture f = new EditorFixture()) {
			// the flow statistics tool clicked without a drag: a line of the default length
			Palette.arm(f, FlowStatistics.class);
			// A click with no drag leaves the tool to choose the line's extent itself.
			f.click(300, 300, 0);
			IDifference statistics = (IDifference) Palette.find(f, FlowStatistics.class);
			// The default line is expected to span 80 by 60, read through IDifference.
			assertEquals(List.of(80.0, 60.0), List.of(statistics.getDX(), statistics.getDY()));
			// the palette's pedestrian density map item
			DensityMap map = (DensityMap) Palette.create(f, PedFakeDensityMap.class, 100, 100).get(0);
			assertEquals(DensityMapTypeEnum.PEDESTRIAN, map.getType());
			assertDrawnAndEditable(f, map);
		}
		for (Class<? extends Services> kind : List.of(ServiceWithLine.class, ServiceWithArea.class)) {
			try (EditorFixture f = new EditorFixture()) {
				Services services = make(f, kind, 100, 100);
				// The member count is captured so the added service and its undo can be checked
				// against it.
				int n = services.getServices().size();
				// Each member of the services element must paint, not only the group.
				services.getGraphicalChildren().forEach(member -> assertPaints(f, member));
				Palette.assertEditsAndUndoes(f, services, 20, 30);
				// The action adds one service to the group. The single undo that follows must
				// remove exactly that one.
				new AddServiceAction(f.viewer, services).run();
				assertEquals(n + 1, services.getServices().size());
				MiremexWorkspace.getCommandStack().undo();
				assertEquals(n, services.getServices().size());
			}
		}
	}

	/** A click anywhere along an escalator of a group, from its lower landing to the end of its upper one, picks that escalator. */
	@Test
	void escalatorIsHitAlongBothLandings() {
		try (EditorFixture f = new EditorFixture()) {
			EscalatorGroup group = make(f, EscalatorGroup.class, 100, 100);
			// The full hit length runs from the start of the lower landing, through the
			// escalator's own length, to the end of the upper landing.
			double length = group.getLowerLandingLength() + group.getLength() + group.getUpperLandingLength();
			// The probes sit across the middle of the group's width, so they fall on the first
			// escalator.
			int y = (int) (group.getY() + group.getWidth() / 2);
			// The probes lie 2 pixels inside each end of that length, so a hit area that stopped
			// at either landing would miss one of them.
			for (double x : new double[] { group.getX() + 2, group.getX() + length - 2 }) {
				// findElementAt must return the first escalator itself, not the group.
				assertSame(group.getEscalators().get(0), f.viewer.getFigureManager().findElementAt(new Point((int) x, y), 0, false, false), "at " + x);
			}
		}
	}

	@Test
	void rail() {
		try (EditorFixture f = new EditorFixture()) {
			// The track runs from 100 to 500 at y 100, so the stopline dropped at 200 below falls
			// on it.
			RailTrack track = drawFirst(f, RailTrack.class, 100, 100, 500, 100);
			assertDrawnAndEditable(f, track);
			dropOnto(f, track, 200, RailStopline.class);
			assertEquals(List.of(), Palette.create(f, RailStopline.class, 200, 300), "a stopline off any track is refused");
			// a track drawn from the middle of another makes a switch there and splits the other
			RailTrack branch = make(f, RailTrack.class, 300, 100, 400, 250);
			RailroadSwitch sw = (RailroadSwitch) branch.getSource();
			assertSame(sw, track.getTarget());
			assertEquals(300, sw.getX(), 1);
			assertDrawnAndEditable(f, sw);
		}
	}

	@Test
	void road() {
		try (EditorFixture f = new EditorFixture()) {
			// The first fixture checks the road and the kinds dropped onto it.
			Road road = drawFirst(f, Road.class, 100, 100, 500, 100);
			assertDrawnAndEditable(f, road);
			// Drops land at 150, 210 and 270 along the road.
			dropOnto(f, road, 150, RoadStopline.class, BusStop.class, ParkingLot.class);
			assertEquals(List.of(), Palette.create(f, BusStop.class, 150, 300), "a bus stop off any road is refused");
		}
		try (EditorFixture f = new EditorFixture()) {
			// A fresh fixture, because the road here must run from 50 to 550 so that x 300 is well
			// inside it.
			Road road = drawFirst(f, Road.class, 50, 100, 550, 100);
			// a road drawn from the middle of another makes a junction with lane connectors
			Road side = make(f, Road.class, 300, 100, 300, 300);
			RoadJunction junction = (RoadJunction) side.getSource();
			assertSame(junction, road.getTarget());
			// The initial connector count is kept so the reset action can be checked against it.
			int connectors = junction.getLaneConnectors().size();
			assertTrue(connectors > 0);
			assertPaints(f, junction);
			Palette.assertNudgesAndUndoes(f, junction);
			// The selection is set before the context menu is read, so the menu's actions act on
			// the junction.
			f.viewer.setSelectionToElement(junction, true); // the junction's context menu
			// After clearing, the junction must hold no lane connectors.
			EditorFixture.action(f.contextMenu(), ClearLaneConnectorsAction.class).run();
			assertEquals(0, junction.getLaneConnectors().size());
			// the junction tool (a click on the handle of the lane arriving from the left) offers its
			// connectors; a click on the one going straight on adds it, a click elsewhere ends the tool
			f.viewer.setSelectionToElement(junction, true);
			f.flush();
			// This click picks the handle of the lane arriving from the left. The junction tool
			// must then be active.
			f.click(255, 106, 0);
			assertTrue(f.toolManager.getActiveTool() instanceof JunctionTool);
			// The click at 300,106 picks the connector going straight on. The click at 500,350 is
			// off the offered connectors and ends the tool.
			f.click(300, 106, 0);
			f.click(500, 350, 0);
			assertEquals(1, junction.getLaneConnectors().size());
			// The one connector must start from the original road, the lane that arrived from the
			// left.
			assertSame(road, junction.getLaneConnectors().get(0).getSource());
			// Undoing the added connector brings the count back to zero, so the reset below starts
			// from empty.
			MiremexWorkspace.getCommandStack().undo();
			assertEquals(0, junction.getLaneConnectors().size());
			f.viewer.setSelectionToElement(junction, true);
			EditorFixture.action(f.contextMenu(), ResetLaneConnectorsAction.class).run();
			// Reset must restore as many connectors as the junction had on creation.
			assertEquals(connectors, junction.getLaneConnectors().size());
		}
		try (EditorFixture f = new EditorFixture()) {
			// the scale refused for the first road is not asked again when the road is continued (Shift+double-click on its end)
			Palette.answer(f, dialog -> Palette.press(dialog, "&No"));
			Road road = make(f, Road.class, 100, 100, 300, 100);
			String points = String.valueOf(road.getPointList());
			// This answerer records every dialog it sees. The list must stay empty, proving the
			// scale is not offered again when the road is continued.
			List<Shell> asked = new ArrayList<>();
			Palette.answer(f, dialog -> {
				asked.add(dialog);
				Palette.press(dialog, "&No");
			});
			continueFrom(f, 300, 100);
			// Two clicks continue the road from its end. The check below expects the continuation
			// to be a second Road element.
			Palette.clicks(f, 400, 100, 400, 200);
			assertEquals(2, f.aoc.getElementsInLevels(Road.class).size());
			assertEquals(List.of(), asked);
			// One undo takes away the whole continuation. Only the first road remains, with its
			// points unchanged.
			MiremexWorkspace.getCommandStack().undo();
			assertEquals(List.of(road), f.aoc.getElementsInLevels(Road.class));
			assertEquals(points, String.valueOf(road.getPointList()));
		}
	}

	@Test
	void stationOnTheSpotOfAnotherIsRefused() {
		try (EditorFixture f = new EditorFixture()) {
			make(f, Conveyor.class, 100, 100, 500, 100);
			// The first station is placed at 200,100 on the conveyor.
			make(f, ConveyorSimpleStation.class, 200, 100);
			// A second station at the same point on the same conveyor is refused, so create
			// returns nothing.
			assertEquals(List.of(), Palette.create(f, ConveyorSimpleStation.class, 200, 100), "two stations on the same stretch");
		}
	}

	@Test
	void materialHandling() {
		// These kinds are made with a single click at 200,150, Storage with two corners,
		// CustomStation with three points.
		each(List.of(TransferTable.class, Turntable.class, TurnStation.class, Crane.class, OverheadCrane.class, Lift.class), 200, 150);
		each(List.of(Storage.class), 100, 100, 200, 160);
		each(List.of(CustomStation.class), 100, 100, 200, 100, 200, 200);
		try (EditorFixture f = new EditorFixture()) {
			Conveyor conveyor = make(f, Conveyor.class, 100, 100, 500, 100);
			assertDrawnAndEditable(f, conveyor);
			// Spur, position and station land at 150, 210 and 270 along the conveyor, which runs
			// from 100 to 500.
			dropOnto(f, conveyor, 150, ConveyorSpur.class, PositionOnConveyor.class, ConveyorSimpleStation.class);
			assertEquals(List.of(), Palette.create(f, ConveyorSimpleStation.class, 150, 300), "a station off any conveyor is refused");
		}
		try (EditorFixture f = new EditorFixture()) {
			// a conveyor continued from its end (Shift+double-click, two points, Enter) gets a node there; one undo takes all back
			Conveyor conveyor = make(f, Conveyor.class, 100, 100, 300, 100);
			// The conveyor's state and the full element list are captured, so the single undo can
			// be checked against both.
			Map<String, String> before = Palette.state(conveyor);
			List<AbstractModelElement> all = Palette.all(f);
			continueFrom(f, 300, 100);
			for (int[] p : new int[][] { { 400, 100 }, { 400, 200 } }) {
				// Each point is preceded by a move to it, so the tool's pointer is at the point
				// when the click arrives.
				f.mouse(SWT.MouseMove, p[0], p[1], 0, 0);
				f.click(p[0], p[1], 0);
			}
			// Enter ends the continuation after the two points.
			f.key(SWT.KeyDown, SWT.CR, SWT.CR, 0);
			ConveyorPointNode node = Palette.find(f, ConveyorPointNode.class);
			// The continuation leaves a ConveyorPointNode at the old end, and it becomes the
			// conveyor's target.
			assertSame(node, conveyor.getTarget());
			MiremexWorkspace.getCommandStack().undo();
			// One undo must restore both the element list and the conveyor's own state.
			assertEquals(all, Palette.all(f));
			assertEquals(before, Palette.state(conveyor));
			// Redo must bring back the same node instance, not an equal copy.
			MiremexWorkspace.getCommandStack().redo();
			assertSame(node, conveyor.getTarget());
		}
		try (EditorFixture f = new EditorFixture()) {
			// no palette item makes these: the Python API does (createElement drops them)
			f.model.setId(IdGenerator.getId()); // as a model opened from a file has
			// The Python workspace is built over the editor's workspace and initialised with the
			// running plugin version before any lookup.
			PythonWorkspace py = new PythonWorkspace(MiremexWorkspace.getWorkspace(), false);
			py.init(MireMexUIPlugin.getVersion().getVersion());
			// The agent is found by the model's name and then by the agent type's name. This is
			// why the model was given an id above.
			PythonOMElementWrapper main = py.getModelManager().getAgent(py.getModelManager().getModel(f.model.getName()), f.aoc.getName());
			ElementManager em = py.getElementManager();
			// The StackerCraneSystem is created inside the RackStorage just made, so the system
			// belongs to that storage.
			em.createElement(em.createElement(main, "RackStorage"), "StackerCraneSystem");
			em.createElement(main, "Robot");
			RackStorage storage = Palette.find(f, RackStorage.class);
			StackerCraneSystem system = Palette.find(f, StackerCraneSystem.class);
			Robot robot = Palette.find(f, Robot.class);
			// The storage and the robot are placed apart and flushed, so their figures do not
			// overlap when clicked.
			storage.setX(100);
			storage.setY(100);
			robot.setX(400);
			robot.setY(200);
			f.flush();
			// the system's figure draws the storage's outline and a crane per aisle; its editor's first
			// handle moves the selected crane along its aisle (the crane offset)
			assertEquals(storage.getNumberOfAisles(), system.getStackerCranes().size());
			assertDrawnAndEditable(f, system);
			assertDrawnAndEditable(f, robot);
		}
	}

	@Test
	void fluid() {
		// StorageTank takes two corners. Pipe and the belt take three points.
		each(List.of(StorageTank.class), 100, 100, 200, 200);
		each(List.of(Pipe.class, BulkConveyorBelt.class), 100, 100, 200, 100, 200, 200);
		try (EditorFixture f = new EditorFixture()) {
			// A single point gives the pipe no length, so nothing is made.
			assertEquals(List.of(), Palette.create(f, Pipe.class, 100, 100), "a pipe of one point has no length: not made");
		}
	}

	/** A pipe wider than usual is painted out to its edges, half its diameter from its line. */
	@Test
	void thickPipeIsPaintedToItsEdges() {
		try (EditorFixture f = new EditorFixture()) {
			Pipe pipe = make(f, Pipe.class, 100, 100, 300, 100);
			// The diameter is 60, so the painted edge lies 30 from the line. The probe at 27 below
			// the line is inside that edge.
			pipe.setDiameter(60);
			f.flush();
			AbstractFigure figure = f.viewer.getFigureManager().getFigureByModelElement(pipe);
			int x = 200, y = (int) pipe.getY() + 27;
			// The canvas is printed with and without the pipe's figure. Only a pixel that the pipe
			// paints can differ between the two prints.
			ImageData with = f.print(), without;
			figure.setVisible(false);
			try {
				without = f.print();
			} finally {
				figure.setVisible(true);
			}
			assertNotEquals(without.getPixel(x, y), with.getPixel(x, y));
		}
	}

	@Test
	void gis() {
		try (EditorFixture f = new EditorFixture()) {
			// Before a map exists, a GIS point has nowhere to go and is refused.
			assertEquals(List.of(), Palette.create(f, GISPoint.class, 200, 200), "no map, no GIS point");
			GISMap map = make(f, GISMap.class, 20, 20);
			assertPaints(f, map);
			// points dropped onto the map, a region drawn on it, a route drawn from point to point
			GISPoint from = make(f, GISPoint.class, 200, 200), to = make(f, GISPoint.class, 400, 300);
			assertSame(map, from.getParent());
			GISRegion region = make(f, GISRegion.class, 100, 100, 160, 100, 160, 160);
			// The route is drawn from point to point, so its source and target are exactly those
			// two points.
			GISRoute route = make(f, GISRoute.class, 200, 200, 400, 300);
			assertSame(from, route.getSource());
			assertSame(to, route.getTarget());
			for (AbstractModelElement e : List.of(from, region, route)) {
				assertSame(map, e.getParent());
				assertDrawnAndEditable(f, e);
			}
		}
	}
}
