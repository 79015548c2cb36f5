/*
 * Checks road markup. Roads attach to junctions and to other roads, and those links and the
 * junction's lane connectors survive Java serialization. A junction builds connectors from
 * arriving to leaving lanes and lays them out again when roads move, keeping custom inner points.
 * Roads create stoplines where lanes arrive and keep stops at clamped offsets along them. The road
 * helper adds each road to the network before the test links ends, since ends are found through
 * the network.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

import static org.junit.jupiter.api.Assertions.*;

import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.objectmodel.support.RoadEnd;
import com.miremex.ui.PathPositions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.junit.jupiter.api.Test;

/** Roads join at junctions; lane connectors and stoplines follow the roads. */
class RoadTest {
	private static final double E = 1e-6;

	/** A straight road at (x, y) through the relative vertices, each given three times. */
	private static Road road(RoadNetwork net, double x, double y, double... xy) {
		Road road = new Road();
		PointList3D points = new PointList3D();
		for (int i = 0; i < xy.length; i += 2) {
			for (int k = 0; k < 3; k++) {
				points.addPoint(xy[i], xy[i + 1]);
			}
		}
		road.setPointList(points);
		road.setX(x);
		road.setY(y);
		net.addModelElement(road);
		return road;
	}

	private static void assertAt(double x, double y, PrecisionPoint p) {
		assertEquals(x, p.preciseX(), E);
		assertEquals(y, p.preciseY(), E);
	}

	private static PrecisionPoint absolute(LaneConnector c, int index) {
		PrecisionPoint p = new PrecisionPoint();
		c.getPointList().getPoint(p, index);
		// Shifts a relative point of the connector by the connector's own position.
		return new PrecisionPoint(p.preciseX() + c.getX(), p.preciseY() + c.getY());
	}

	@Test
	void roadsAreKnownByTheirJunctionsAlsoWhenSaved() throws Exception {
		RoadNetwork net = new RoadNetwork();
		RoadJunction j = new RoadJunction();
		net.addModelElement(j);
		Road in = road(net, 0, 0, 0, 0, 90, 0), out = road(net, 110, 0, 0, 0, 90, 0);
		in.setName("in");
		j.setName("j");
		in.setTarget(j);
		out.setSource(j);
		assertEquals(List.of(in), List.copyOf(j.getIncomingConnections()));
		assertEquals(List.of(out), List.copyOf(j.getOutgoingConnections()));
		Road branch = road(net, 50, 0, 0, 0, 0, 50);
		// A road started on another road shows up in that road's outgoing list.
		branch.setSource(in); // a road may start on a road
		assertEquals(List.of(branch), List.copyOf(in.getOutgoingConnections()));

		// lane connectors belong to the junction, not to the roads
		j.addModelElement(LaneConnector.create(j, new RoadEnd(in, j), new RoadEnd(out, j), 0, 0));
		assertEquals(List.of(branch), List.copyOf(in.getOutgoingConnections()));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream o = new ObjectOutputStream(bytes)) {
			o.writeObject(net);
		}
		RoadNetwork read = (RoadNetwork) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		RoadJunction j2 = (RoadJunction) read.getChildren().stream().filter(e -> "j".equals(e.getName())).findFirst().orElseThrow();
		Road in2 = (Road) read.getChildren().stream().filter(e -> "in".equals(e.getName())).findFirst().orElseThrow();
		assertSame(j2, in2.getTarget());
		assertEquals(List.of(in2), List.copyOf(j2.getIncomingConnections()));
		// After reading, the lane connector's source is the read road, not the original.
		assertSame(in2, j2.getLaneConnectors().get(0).getSource());

		// the road leaves the junction (undo replays the end by its name)
		in.setPropertyValue("Connection Target", null);
		assertTrue(j.getIncomingConnections().isEmpty());
	}

	@Test
	void laneConnectorsLeadArrivingLanesToLeavingLanesAndFollowTheRoads() {
		RoadNetwork net = new RoadNetwork();
		RoadJunction j = new RoadJunction();
		j.setX(100);
		j.setY(50);
		net.addModelElement(j);
		Road in = road(net, 0, 50, 0, 0, 90, 0), out = road(net, 110, 50, 0, 0, 90, 0);
		in.setTarget(j);
		out.setSource(j);
		in.setPropertyValue("Forward Lanes Count", 2);

		// two lanes arrive from "in", one leaves into "out"; one lane arrives from "out", one leaves into "in"
		List<LaneConnector> all = j.createLaneConnectors(null);
		assertEquals(3, all.size());
		RoadEnd inEnd = new RoadEnd(in, j), outEnd = new RoadEnd(out, j);
		LaneConnector c = all.stream().filter(x -> x.getSource() == in && x.getSourceLane() == 1).findFirst().orElseThrow();
		assertSame(out, c.getTarget());
		assertEquals(0, c.getTargetLane());
		PrecisionPoint from = inEnd.getForwardLaneCenter(1), to = outEnd.getBacwardLaneCenter(0);
		// Both ends are placed at the junction's position (100,50) plus the lane centres of the
		// road ends. Index size-3 is the first copy of the last vertex.
		assertAt(100 + from.preciseX(), 50 + from.preciseY(), absolute(c, 0));
		assertAt(100 + to.preciseX(), 50 + to.preciseY(), absolute(c, c.getPointList().size() - 3));
		// it leaves along the arriving road and arrives along the leaving one
		assertEquals(1, PathPositions.directionAt(c, 0).x, E);
		assertEquals(1, PathPositions.directionAt(c, PathPositions.getLength(c)).x, E);

		// only the connectors of the road given
		Road side = road(net, 100, 60, 0, 0, 0, 90);
		side.setSource(j);
		assertEquals(5, j.createLaneConnectors(side).size()); // in 2->1, out 1->1, back 1->1 and 1->1

		// laid out again: a custom connector keeps its inner points, a road gone from the junction drops it
		PointList3D points = c.getPointList().getCopy();
		// The same point is inserted three times, making one new vertex with both of its control
		// points.
		points.insertPoint(new PrecisionPoint(5, 20), 3);
		points.insertPoint(new PrecisionPoint(5, 20), 3);
		points.insertPoint(new PrecisionPoint(5, 20), 3);
		c.setPointList(points);
		c.setCustomPoints(true);
		PrecisionPoint inner = absolute(c, 3);
		j.setX(120);
		in.setPointList(new PointList3D(new double[] { 0, 0, 0, 0, 0, 0, 110, 0, 110, 0, 110, 0 }));
		// The junction moved 20 px and in now ends at x 110. The start follows the new lane centre
		// at x 120, the custom inner point keeps its absolute place, and the list holds 3 vertices
		// × 3 = 9 points.
		LaneConnector moved = c.layOut(j);
		assertAt(120 + from.preciseX(), 50 + from.preciseY(), absolute(moved, 0));
		assertAt(inner.preciseX(), inner.preciseY(), absolute(moved, 3));
		assertEquals(9, moved.getPointList().size());
		out.setSource(null);
		// With out detached, the connector has no target road, so laying it out gives null.
		assertNull(c.layOut(j));
	}

	@Test
	void stoplinesStandWhereTheLanesArriveAndStopsAlongTheRoad() {
		RoadNetwork net = new RoadNetwork();
		RoadJunction j = new RoadJunction(), other = new RoadJunction();
		net.addModelElement(j);
		// In runs (0,0) → (60,0) → (60,30), which is 90 long; out is 50 long.
		Road in = road(net, 0, 0, 0, 0, 60, 0, 60, 30), out = road(net, 100, 0, 0, 0, 50, 0);
		in.setTarget(j);
		out.setSource(j);
		in.setPropertyValue("Forward Lanes Count", 2);

		RoadStopline s = in.createStopline(j);
		// Offset 90 is the end of in, at its last vertex (60,30). With two forward lanes, the
		// stopline spans lanes 0 to 2.
		assertEquals(90, s.getOffset(), E);
		assertTrue(s.isOnForwardSide());
		assertEquals(0, s.getRightLane());
		assertEquals(2, s.getLeftLane());
		assertSame(j, s.getJunction());
		assertAt(60, 30, new PrecisionPoint(s.getX(), s.getY()));
		RoadStopline back = out.createStopline(j); // the backward lanes arrive at the start
		assertEquals(0, back.getOffset(), E);
		assertFalse(back.isOnForwardSide());
		assertEquals(1, back.getLeftLane());
		out.setPropertyValue("Path bidirection", false);
		// A one-way road has no backward lanes arriving at its start, and a junction the road does
		// not touch gets no stopline. Both cases give null.
		assertNull(out.createStopline(j));
		assertNull(in.createStopline(other));

		// members along the road: stoplines, stops; a copy holds copies
		in.addModelElement(s);
		BusStop stop = new BusStop();
		stop.setOffset(75);
		in.addModelElement(stop);
		assertEquals(List.of(s), in.getStopLines());
		assertFalse(in.acceptAsChild(new LaneConnector()));
		PrecisionPoint at = new PrecisionPoint();
		RoadUtilities.getLocation(at, stop);
		// Offset 75 is 60 along the first leg plus 15 down the second, which gives (60,15).
		assertAt(60, 15, at);
		stop.setOffset(500); // kept on the road
		// An offset of 500 is limited to the road's length of 90.
		assertEquals(90, RoadUtilities.getOffset(stop), E);
		Road copy = in.clone();
		// The copy holds both members: the stopline and the bus stop.
		assertEquals(2, copy.getChildren().size());
		assertNotSame(s, copy.getStopLines().get(0));
		assertSame(copy, copy.getStopLines().get(0).getParent());
	}
}
