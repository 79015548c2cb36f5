package com.miremex.actions.convert;

import static com.miremex.graphicaleditor.EditorFixture.action;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.actions.GISSearchJob;
import com.miremex.graphicaleditor.EditorFixture;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.objectmodel.elements.graphical.markup.OvalWall;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.Text;

import java.util.List;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.junit.jupiter.api.Test;

/** A8 conversions (shapes to walls from the context menu; GIS space to continuous markup where the map shows it; CAD lines joined), the map's place search. */
class ConvertMarkupTest {
	@Test
	void selectedShapesBecomeWallsFromTheContextMenuAndOneUndoTakesThemBack() {
		try (EditorFixture f = new EditorFixture()) {
			Rectangle r = f.add(Rectangle.class);
			r.setWidth(80);
			r.setHeight(40);
			Oval o = f.add(Oval.class);
			o.setRadiusX(30);
			Polyline p = f.add(Polyline.class);
			p.setPointList(new PointList(new int[] { 0, 0, 100, 0, 100, 100 }));
			Text t = f.add(Text.class); // no wall is made of a text: it stays as it is
			f.viewer.setSelectionToElements(List.of(r, o, p, t), true);
			action(f.contextMenu(), ConvertToWallsAction.class).run();
			List<AbstractModelElement> walls = List.copyOf(f.viewer.getSelectedElements());
			assertEquals(40, assertInstanceOf(RectangleWall.class, walls.stream().filter(RectangleWall.class::isInstance).findFirst().orElseThrow()).getHeight(), 1e-9);
			assertEquals(30, walls.stream().filter(OvalWall.class::isInstance).map(OvalWall.class::cast).findFirst().orElseThrow().getRadiusX(), 1e-9);
			assertEquals(9, walls.stream().filter(Wall.class::isInstance).map(Wall.class::cast).findFirst().orElseThrow().getPointList().size());
			assertEquals(3, walls.size());
			assertTrue(on(f, t) && !on(f, r) && !on(f, p) && on(f, walls.get(0)));
			MiremexWorkspace.getCommandStack().undo();
			assertTrue(on(f, r) && on(f, o) && on(f, p) && !on(f, walls.get(0)));
		}
	}

	private static boolean on(EditorFixture f, AbstractModelElement e) {
		return f.aoc.getChildren().contains(e);
	}

	@Test
	void gisPointsAndRoutesBecomeMarkupWhereTheMapShowsThem() {
		Model model = new Model("M");
		MiremexWorkspace.getWorkspace().addModelElement(model);
		try {
			ActiveObjectClass aoc = new ActiveObjectClass("Main");
			model.addModelElement(aoc);
			GISMap map = new GISMap();
			map.setX(10);
			map.setY(20);
			map.setWidth(400);
			map.setHeight(300);
			map.setLatitude(50);
			map.setLongitude(10);
			map.setScale(10000);
			ObjModelUtils.addToContainer(aoc, map);
			GISPoint centre = new GISPoint();
			centre.setName("Depot");
			centre.setLatitude(50);
			centre.setLongitude(10);
			map.addModelElement(centre);
			GISRoute route = new GISRoute();
			PrecisionPointList<?> latLon = new PrecisionPointList<>();
			latLon.addPoint(new PrecisionPoint(50, 10));
			latLon.addPoint(new PrecisionPoint(50.001, 10.002));
			route.setPointList(latLon);
			map.addModelElement(route);
			assertEquals(List.of(centre), GISSearchJob.search(map, "depo", false));
			assertTrue(GISSearchJob.search(map, "depo", true).isEmpty());

			List<AbstractModelElement> made = new ConvertGISSpaceToContinuousAction(map,
					ConvertGISSpaceToContinuousAction.MarkupType.ROAD).convert();
			PointNode node = assertInstanceOf(PointNode.class, made.get(0));
			assertEquals(10 + 200, node.getX(), 1e-6);
			assertEquals(20 + 150, node.getY(), 1e-6);
			Road road = assertInstanceOf(Road.class, made.get(1));
			assertEquals(210, road.getX(), 1e-6);
			assertEquals(6, road.getPointList().size());
			PrecisionPoint end = new PrecisionPoint();
			road.getPointList().getPoint(end, 3);
			assertTrue(end.preciseX() > 10 && end.preciseY() < -10, "north-east is right and up");
			assertTrue(aoc.getCurrentLevel().getChildren().containsAll(made));
			MiremexWorkspace.getCommandStack().undo();
			assertFalse(aoc.getCurrentLevel().getChildren().contains(road));
		} finally {
			MiremexWorkspace.getWorkspace().removeModelElement(model);
			MiremexWorkspace.getCommandStack().flush();
		}
	}


	@Test
	void cadLinesMeetingWithinTheToleranceBecomeOnePolyline() {
		List<double[]> joined = MarkupCreator.join(List.of(new double[] { 0, 0, 10, 0 }, new double[] { 20, 5, 10.5, 0 },
				new double[] { 100, 100, 110, 100 }), 1);
		assertEquals(2, joined.size());
		assertEquals(List.of(0.0, 0.0, 10.0, 0.0, 20.0, 5.0), java.util.Arrays.stream(joined.get(0)).boxed().toList());
	}
}
