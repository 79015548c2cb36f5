/*
 * Sets up a road network with a junction at x = 100, a road arriving at it and a road leaving it,
 * and steps through the junction commands: reset lane connectors, create stoplines, update
 * stoplines after the arriving road changes, and update lane connectors after the leaving road
 * changes. Each update is checked and undone at once, and the two outer commands are undone last
 * in reverse order, so each undo meets the state its own execute left.
 */
package com.miremex.objectmodel.commands;

import static org.junit.jupiter.api.Assertions.*;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.graphical.markup.road.LaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Lane connectors and stoplines of a junction follow its roads, undoably. */
class RoadCommandsTest {

	private static Road road(double x1, double y1, double x2, double y2) {
		Road r = new Road();
		r.setX(x1);
		r.setY(y1);
		// Same layout as a path's point list: the first vertex at the road's origin, each vertex's
		// offset repeated in its three slots.
		r.setPointList(new PointList3D(new double[] { 0, 0, 0, 0, 0, 0, x2 - x1, y2 - y1, x2 - x1, y2 - y1, x2 - x1, y2 - y1 }));
		return r;
	}

	@Test
	void resetAndUpdateLaneConnectorsAndStoplines() {
		RoadNetwork network = new RoadNetwork();
		new ActiveObjectClass().getCurrentLevel().addModelElement(network);
		RoadJunction junction = new RoadJunction();
		junction.setX(100);
		Road in = road(0, 0, 100, 0);
		Road out = road(100, 0, 100, 200);
		network.addModelElement(junction);
		network.addModelElement(in);
		network.addModelElement(out);
		// These links make in arrive at the junction and out leave it; the checks below expect a
		// connector from in to out.
		in.setTarget(junction);
		out.setSource(junction);

		ResetLaneConnectorsCommand reset = new ResetLaneConnectorsCommand(junction);
		reset.execute();
		List<LaneConnector> made = junction.getLaneConnectors();
		assertFalse(made.isEmpty());
		assertTrue(made.stream().anyMatch(c -> c.getSource() == in && c.getTarget() == out));
		// No connector may lead from a road back to itself.
		assertTrue(made.stream().allMatch(c -> c.getSource() != c.getTarget()));

		CreateStoplinesCommand stoplines = new CreateStoplinesCommand(junction);
		stoplines.execute();
		assertEquals(1, in.getStopLines().size());
		assertSame(junction, in.getStopLines().get(0).getJunction());

		// the arriving road gets longer: its stopline and the connectors follow its end
		double oldOffset = in.getStopLines().get(0).getOffset();
		// Moving the first vertex to -50 lengthens in by 50 at its start while its end stays at
		// 100, so the stopline's offset grows by exactly 50.
		in.setPointList(new PointList3D(new double[] { -50, 0, -50, 0, -50, 0, 100, 0, 100, 0, 100, 0 }));
		UpdateStoplinesCommand update = new UpdateStoplinesCommand(in);
		update.execute();
		assertEquals(oldOffset + 50, in.getStopLines().get(0).getOffset(), 1e-6);
		update.undo();
		assertEquals(oldOffset, in.getStopLines().get(0).getOffset(), 1e-6);

		// the leaving road turns: the connectors are laid out anew
		LaneConnector first = made.get(0);
		double[] before = first.getPointList().toDoubleArray();
		out.setPointList(new PointList3D(new double[] { 0, 0, 0, 0, 0, 0, 200, 0, 200, 0, 200, 0 }));
		UpdateLaneConnectorsCommand lanes = new UpdateLaneConnectorsCommand(junction);
		lanes.execute();
		// Turning out to run along x moves where the connector meets it, so the connector's points
		// must change.
		assertFalse(java.util.Arrays.equals(before, first.getPointList().toDoubleArray()));
		lanes.undo();
		assertArrayEquals(before, first.getPointList().toDoubleArray(), 1e-9);

		// Undo runs from the latest command back: stoplines first, then the reset.
		stoplines.undo();
		assertTrue(in.getStopLines().isEmpty());
		reset.undo();
		assertTrue(junction.getLaneConnectors().isEmpty());
		reset.redo();
		// Redo restores the same connector list that the first execute made.
		assertEquals(made, junction.getLaneConnectors());
	}
}
