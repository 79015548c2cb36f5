/*
 * Checks the shared markup base. Paths and nodes list each other as ends, and those links last
 * through removal, re-adding, property resets and Java serialization. Segment counts and lengths
 * follow the point list, levels own and copy their markup, areas and services copy or grow their
 * members, and the scale turns metres into pixels. Most tests build markup inside a container
 * first, because connections and levels are found through parents.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import static org.junit.jupiter.api.Assertions.*;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.AbstractServiceUnit;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLine;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.ui.PathPositions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.junit.jupiter.api.Test;

/** Paths and nodes know each other, segments follow the point lists, levels hold markup. */
class MarkupBaseTest {

	/** A path through the vertices, each given three times (vertex, incoming, outgoing control point). */
	private static PointList vertices(double... xy) {
		// Every point equals its vertex, so each segment is straight. For example,
		// vertices(0,0,30,0,30,40) gives 9 points and sides of length 30 and 40.
		PointList3D points = new PointList3D();
		for (int i = 0; i < xy.length; i += 2) {
			for (int k = 0; k < 3; k++) {
				points.addPoint(new PrecisionPoint(xy[i], xy[i + 1]));
			}
		}
		return points;
	}

	@Test
	void connectionsAreKeptBothWays() throws Exception {
		Network net = new Network();
		PointNode a = new PointNode(), b = new PointNode(), c = new PointNode();
		Path p = new Path(), q = new Path();
		for (var e : List.of(a, b, c, p, q)) {
			// Only a and p get names, because after deserialization the test finds them in the
			// read network by name.
			e.setName(e == a ? "a" : e == p ? "p" : "");
			net.addModelElement(e);
		}
		p.setSource(a);
		p.setTarget(b);
		assertEquals(List.of(p), a.getOutgoingConnections());
		assertTrue(a.getIncomingConnections().isEmpty());
		assertEquals(List.of(p), b.getIncomingConnections());

		// the old end forgets, the new one knows; a path can end on a path
		p.setTarget(c);
		// Moving the target from b to c leaves b with no connection in either direction.
		assertTrue(b.getConnections().isEmpty());
		assertEquals(List.of(p), c.getIncomingConnections());
		// The source here is a path, so p now lists q as outgoing, just as a node would.
		q.setSource(p);
		assertEquals(List.of(q), p.getOutgoingConnections());

		// copies and removed paths do not count; put back (undo), they do again
		Path copy = p.clone();
		assertEquals(List.of(p), a.getOutgoingConnections());
		// Removal drops p from a's list, and adding p back restores it. This is the pair of steps
		// an undo of a delete replays.
		net.removeModelElement(p);
		assertTrue(a.getConnections().isEmpty());
		net.addModelElement(p);
		assertEquals(List.of(p), a.getOutgoingConnections());
		net.addModelElement(copy); // pasted: known by its ends
		// Both paths are reported, in the order they were added to the network.
		assertEquals(List.of(p, copy), a.getOutgoingConnections());

		// undo replays the end by its property name
		copy.setPropertyValue(IConnection.SOURCE, null);
		assertEquals(List.of(p), a.getOutgoingConnections());

		// a saved network keeps the links both ways
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Writing and then reading the whole network yields new objects, so the links must be
		// rebuilt between the read copies and not point back to the originals.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(net);
		}
		Network read = (Network) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		PointNode a2 = (PointNode) read.getChildren().stream().filter(e -> e.getName().equals("a")).findFirst().orElseThrow();
		Path p2 = (Path) read.getChildren().stream().filter(e -> e.getName().equals("p")).findFirst().orElseThrow();
		assertSame(a2, p2.getSource());
		assertEquals(List.of(p2), a2.getOutgoingConnections());
	}

	@Test
	void gisMarkupLiesOnItsMapAndRoutesJoinPointsAndRegions() {
		GISMap map = new GISMap();
		GISNetwork net = new GISNetwork();
		GISPoint point = new GISPoint();
		GISRegion region = new GISRegion();
		GISRoute route = new GISRoute();
		map.addModelElement(net);
		for (var e : List.of(point, region, route)) {
			net.addModelElement(e);
		}
		// The route finds its map through its network, which is the map's child.
		assertSame(map, route.getGISMap());
		point.setLatitude(52.5);
		point.setLongitude(13.4);
		PrecisionPointList<?> latLon = new PrecisionPointList<>();
		// Points of the lat/lon list store latitude as x and longitude as y, so point 0 of the
		// route is (52.5, 13.4).
		latLon.addPoint(point.getLatitude(), point.getLongitude());
		latLon.addPoint(48.1, 11.6);
		route.setPointList(latLon);
		latLon.setPoint(new PrecisionPoint(0, 0), 0); // the route keeps its own copy
		assertEquals(52.5, route.getPointList().getPoint(0).preciseX(), 1e-9);
		route.setSource(point);
		route.setTarget(region);
		assertEquals(List.of(route), point.getOutgoingConnections());
		assertEquals(List.of(route), region.getIncomingConnections());
	}

	@Test
	void segmentsFollowThePointList() {
		Path path = new Path();
		// The path is placed at (10,5), and its points are relative to that.
		path.setX(10);
		path.setY(5);
		path.setPointList(vertices(0, 0, 30, 0, 30, 40));
		assertEquals(2, path.getSegments().size());
		// The length is 30 + 40 = 70 over the two straight sides.
		assertEquals(70, PathPositions.getLength(path), 1e-9);
		// positions along the path are in the container's coordinates
		assertEquals(50, PathPositions.getOffsetOfPoint(path, new PrecisionPoint(10 + 30, 5 + 20)), 1e-9);

		Wall wall = new Wall();
		wall.setPointList(vertices(0, 0, 30, 0, 30, 40));
		assertEquals(2, wall.getSegments().size());
		wall.setClosed(true); // the closing side from the last vertex back to the first
		assertEquals(3, wall.getSegments().size());
		// The closing side runs from (30,40) back to (0,0), so it is 50 long, and 30 + 40 + 50 =
		// 120.
		assertEquals(120, PathPositions.getLength(wall), 1e-9);
	}

	@Test
	void levelsHoldTheirMarkup() {
		ActiveObjectClass aoc = new ActiveObjectClass();
		Level level = aoc.getCurrentLevel();
		Wall wall = new Wall();
		Network net = new Network();
		PointNode node = new PointNode();
		level.addModelElement(wall);
		level.addModelElement(net);
		net.addModelElement(node);
		assertSame(level, wall.getParent());
		// getElementsInLevels looks into the agent type's levels and finds the wall there.
		assertEquals(List.of(wall), aoc.getElementsInLevels(Wall.class));
		// The node is a child of the network, yet it still reports the level above it.
		assertSame(level, node.getLevel());
		assertFalse(level.acceptAsChild(new Level()));
		// pasted markup goes to the current level; a scale or a level stays with the agent type
		assertSame(level, ObjModelUtils.getTargetContainer(aoc, new Wall()));
		assertSame(aoc, ObjModelUtils.getTargetContainer(aoc, new Scale()));
		assertSame(aoc, ObjModelUtils.getTargetContainer(aoc, new Level()));

		// The network was added second, so it is child 1 of the cloned level.
		Level copy = (Level) level.clone();
		Network netCopy = (Network) copy.getChildren().get(1);
		assertNotSame(net, netCopy);
		assertSame(copy, netCopy.getParent());
		// Even a node two levels down in the copy reports the copied level, not the original.
		assertSame(copy, ((PointNode) netCopy.getChildren().get(0)).getLevel());
	}

	@Test
	void areaCopiesOwnTheirAttractorsAndSlope() {
		RectangleNode area = new RectangleNode();
		Attractor attractor = new Attractor();
		area.addModelElement(attractor);
		// An area takes members like attractors but refuses a point node.
		assertFalse(area.acceptAsChild(new PointNode()));
		assertSame(area, area.getSlope().getArea());

		RectangleNode copy = (RectangleNode) area.clone();
		Attractor attractorCopy = copy.getAttractors().get(0);
		assertNotSame(attractor, attractorCopy);
		assertSame(copy, attractorCopy.getParent());
		// Each copy gets its own slope, and that slope points back to the copied area.
		assertNotSame(area.getSlope(), copy.getSlope());
		assertSame(copy, copy.getSlope().getArea());
	}

	@Test
	void numberOfServicesAddsAndRemovesUnits() {
		ServiceWithLine services = new ServiceWithLine();
		List<AbstractServiceUnit> units = services.getServices();
		// A new service starts with 2 units.
		assertEquals(2, services.getPropertyValue("Number of Services"));

		services.setPropertyValue("Number of Services", 4);
		List<AbstractServiceUnit> more = services.getServices();
		assertEquals(4, more.size());
		// Growing keeps the first two units as the same objects, in order, and adds the new ones
		// after them.
		assertEquals(units, more.subList(0, 2));
		// each new unit one step (that between the last two) further
		assertEquals(units.get(1).getY() + 40, more.get(3).getY(), 1e-9);
		assertNotEquals(more.get(2).getName(), more.get(3).getName());
		assertNotEquals(more.get(2).getId(), more.get(3).getId());

		services.setPropertyValue("Number of Services", 2); // undo
		assertEquals(units, services.getServices());
		// Shrinking back to 2 restores the original list, and a single queue remains.
		assertEquals(1, services.getQueues().size());
	}

	@Test
	void scaleGivesPixelsPerUnitEitherWay() {
		ActiveObjectClass aoc = new ActiveObjectClass();
		Scale scale = aoc.getScale();
		Wall wall = new Wall();
		aoc.getCurrentLevel().addModelElement(wall);
		scale.setPropertyValue("Length Model", 25.0); // 100 px ruler for 25 m
		// 100 px / 25 m = 4 px per metre, so 2 m becomes 8 px.
		assertEquals(4, scale.getCanonicalScale(), 1e-9);
		assertEquals(8, ScaleUtilities.toPixels(wall, 2, LengthUnits.METER), 1e-9);

		scale.setPropertyValue("Type", Scale.ScaleTypeEnum.EXPLICITLY_DEFINED);
		scale.setPropertyValue("Scale", 3.0);
		assertEquals(3, scale.getCanonicalScale(), 1e-9);
		// With an explicit scale of 3 px per metre, 2 m becomes 6 px.
		assertEquals(6, ScaleUtilities.toPixels(wall, 2, LengthUnits.METER), 1e-9);
	}
}
