/*
 * Tests for the conversion actions and the map's place search. Each test builds elements in an
 * EditorFixture, or in a model or library it adds to the workspace itself, runs an action from the
 * context menu or directly, checks the new elements, and then undoes through the workspace command
 * stack shared by every test. The conversions are checked to be single undoable commands. Whatever
 * a test adds to the workspace or the preference store is removed or reset in a finally block, so
 * later tests start from the same state. The CAD test drives its wizard through a display timer
 * set before the action runs.
 */
package com.miremex.actions.convert;

import static com.miremex.graphicaleditor.EditorFixture.action;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.actions.GISSearchJob;
import com.miremex.actions.file.OpenModelAction;
import com.miremex.graphicaleditor.EditorFixture;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.markup.OvalWall;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.serialization.BasicOMSerializerImpl;
import com.miremex.serialization.SerializationException;
import com.miremex.ui.ElementCreator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Spinner;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Conversions (shapes to walls from the context menu; embedded objects of a library type to the model's own
 * copy; GIS space to continuous markup where the map shows it; a CAD drawing to markup through its wizard, CAD lines
 * joined), the map's place search.
 */
class ConvertMarkupTest {
	@Test
	void selectedShapesBecomeWallsFromTheContextMenuAndOneUndoTakesThemBack() {
		// The fixture is closed by try-with-resources, so its editor goes away even when an
		// assertion fails.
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
			// The action is looked up in the viewer's context menu, so this also checks that it is
			// offered for this mixed selection; the walls it makes become the new selection.
			action(f.contextMenu(), ConvertToWallsAction.class).run();
			List<AbstractModelElement> walls = List.copyOf(f.viewer.getSelectedElements());
			// The rectangle wall keeps the rectangle's height of 40 and the oval wall keeps the
			// radius of 30.
			assertEquals(40, assertInstanceOf(RectangleWall.class, walls.stream().filter(RectangleWall.class::isInstance).findFirst().orElseThrow()).getHeight(), 1e-9);
			assertEquals(30, walls.stream().filter(OvalWall.class::isInstance).map(OvalWall.class::cast).findFirst().orElseThrow().getRadiusX(), 1e-9);
			assertEquals(9, walls.stream().filter(Wall.class::isInstance).map(Wall.class::cast).findFirst().orElseThrow().getPointList().size());
			assertEquals(3, walls.size());
			// Only the rectangle and the polyline are checked as replaced, while the text stays.
			// walls.get(0) relies on the order of the new selection.
			assertTrue(on(f, t) && !on(f, r) && !on(f, p) && on(f, walls.get(0)));
			MiremexWorkspace.getCommandStack().undo();
			// A single undo restores all three shapes and removes the wall, so the conversion is
			// one command on the stack.
			assertTrue(on(f, r) && on(f, o) && on(f, p) && !on(f, walls.get(0)));
		}
	}

	@Test
	void aLineBetweenTwoRectanglesOfAGroupBecomesANetworkAndUndoKeepsTheGroupsOrder() {
		try (EditorFixture f = new EditorFixture()) {
			Group group = f.add(Group.class);
			// ElementCreator gets the group, but the members are also added explicitly below, in a
			// known order.
			Rectangle from = ElementCreator.createElement(Rectangle.class, group), to = ElementCreator.createElement(Rectangle.class, group);
			from.setWidth(20);
			from.setHeight(20);
			to.setX(100);
			to.setWidth(20);
			to.setHeight(20);
			Polyline line = ElementCreator.createElement(Polyline.class, group);
			line.setPointList(new PointList(new int[] { 10, 10, 110, 10 }));
			Text text = ElementCreator.createElement(Text.class, group);
			List<AbstractModelElement> members = List.of(from, line, to, text);
			members.forEach(group::addModelElement);
			// Flushing lets the viewer catch up with the new group before it is selected.
			f.flush();
			f.viewer.setSelectionToElement(group, true);
			// This action is built directly on the viewer rather than taken from the context menu.
			new ConvertToNetworkElementsAction(f.viewer).run();
			assertFalse(group.getChildren().contains(line));
			MiremexWorkspace.getCommandStack().undo();
			// The list comparison checks the order, not only the membership: undo must put the
			// line back between the two rectangles.
			assertEquals(members, group.getChildren());
		}
	}

	/**
	 * True only for direct children of the fixture's agent class, not for elements nested in
	 * groups.
	 */
	private static boolean on(EditorFixture f, AbstractModelElement e) {
		return f.aoc.getChildren().contains(e);
	}

	@Test
	void gisPointsAndRoutesBecomeMarkupWhereTheMapShowsThem() {
		// This test makes its own Model in the workspace instead of using a fixture, and removes
		// it in the finally block.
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
			// With the flag false, the lowercase partial query "depo" finds the point named Depot;
			// with the flag true it finds nothing.
			assertEquals(List.of(centre), GISSearchJob.search(map, "depo", false));
			assertTrue(GISSearchJob.search(map, "depo", true).isEmpty());

			List<AbstractModelElement> made = new ConvertGISSpaceToContinuousAction(map,
					ConvertGISSpaceToContinuousAction.MarkupType.ROAD).convert();
			PointNode node = assertInstanceOf(PointNode.class, made.get(0));
			// The point sits at the map's latitude and longitude, so it lands in the map's middle:
			// x = 10 + 400 / 2 = 210 and y = 20 + 300 / 2 = 170.
			assertEquals(10 + 200, node.getX(), 1e-6);
			assertEquals(20 + 150, node.getY(), 1e-6);
			Road road = assertInstanceOf(Road.class, made.get(1));
			assertEquals(210, road.getX(), 1e-6);
			assertEquals(6, road.getPointList().size());
			PrecisionPoint end = new PrecisionPoint();
			road.getPointList().getPoint(end, 3);
			// The route's second point lies north-east of the first, so its point has a positive x
			// and a negative y, because y grows downward on screen.
			assertTrue(end.preciseX() > 10 && end.preciseY() < -10, "north-east is right and up");
			assertTrue(aoc.getCurrentLevel().getChildren().containsAll(made));
			MiremexWorkspace.getCommandStack().undo();
			// Undo removes the road that the conversion added to the current level.
			assertFalse(aoc.getCurrentLevel().getChildren().contains(road));
		} finally {
			MiremexWorkspace.getWorkspace().removeModelElement(model);
			// Flushing the stack means that no later test can undo into the removed model.
			MiremexWorkspace.getCommandStack().flush();
		}
	}


	@Test
	void embeddedObjectsOfALibraryTypeBecomeNewObjectsOfTheModelsOwnCopyThatStaysAfterSaveAndLoad(@TempDir Path dir) throws Exception {
		Library library = new Library("Trucks", "com.miremex.libraries.trucks", "trucks.jar");
		ActiveObjectClass truck = new ActiveObjectClass("Truck");
		Parameter speed = new Parameter();
		speed.setName("speed");
		truck.addModelElement(speed);
		truck.addModelElement(new Port());
		// The library is put in the workspace so that the embedded objects can refer to its Truck
		// class; it is removed in the finally block.
		library.addActiveObjectClass(truck, null, null);
		MiremexWorkspace.getWorkspace().addModelElement(library);
		try (EditorFixture f = new EditorFixture()) {
			List<EmbeddedObject> objects = List.of(new EmbeddedObject("a", truck), new EmbeddedObject("b", truck));
			objects.forEach(f.aoc::addModelElement);
			objects.get(1).setX(100);
			objects.get(0).getParamValue(speed).setValue(new CodeValue("7"));
			objects.get(0).setPresentation(new EmbeddedObjectPresentation());
			f.aoc.getCurrentLevel().addModelElement(objects.get(0).getPresentation());
			Connector connector = f.add(Connector.class);
			// The connector starts at object a's port of the library type, so the conversion must
			// point it at the new object.
			connector.setSource(new EmbeddedConnectableReference<>(objects.get(0), truck.getChildren(Port.class).get(0)));
			f.viewer.setSelectionToElements(objects, true);
			action(f.contextMenu(), ConvertEmbeddedObjectsAction.class).run();
			List<EmbeddedObject> converted = f.viewer.getSelectedElements().stream().map(EmbeddedObject.class::cast).toList();
			ActiveObjectClass copy = converted.get(0).getAocReference().getElement();
			// Both objects now use one copy of Truck that belongs to the model, not one copy each.
			assertTrue(f.model.getActiveObjectClasses().contains(copy) && converted.get(1).getAocReference().getElement() == copy);
			assertEquals(List.of("a", "b"), converted.stream().map(EmbeddedObject::getName).toList());
			assertTrue(f.aoc.getChildren().containsAll(converted) && !f.aoc.getChildren().contains(objects.get(0)), "new objects in place of the old");
			// The parameter value 7 set on object a is carried over to its replacement.
			assertEquals("7", converted.get(0).getParamValues().get(0).getValue().getCode());
			// The connector source is re-pointed to the new object and to the matching port of the
			// copied class.
			assertEquals(new EmbeddedConnectableReference<>(converted.get(0), copy.getChildren(Port.class).get(0)), connector.getSource());
			// Only one embedded object presentation is left on the level, and it belongs to the
			// new object a.
			assertEquals(List.of(converted.get(0).getPresentation()), f.aoc.getCurrentLevel().getChildren().stream().filter(EmbeddedObjectPresentation.class::isInstance).toList());
			assertSame(converted.get(0), converted.get(0).getPresentation().getOwner());
			// Once the type belongs to the model, the context menu no longer offers the
			// conversion.
			assertTrue(f.contextMenu().stream().noneMatch(ConvertEmbeddedObjectsAction.class::isInstance), "converted already");
			MiremexWorkspace.getCommandStack().undo();
			// Undo brings back the old objects and takes the copied class out of the model.
			assertTrue(f.aoc.getChildren().containsAll(objects) && !f.model.getActiveObjectClasses().contains(copy));
			// Redo reapplies the conversion, so the save below writes the converted model.
			MiremexWorkspace.getCommandStack().redo();

			String file = dir.resolve("m.mmx").toString();
			f.model.setFileName(file);
			// The copy is inside the saved model, so the serializer writes it in full instead of
			// as an id reference to the library.
			new BasicOMSerializerImpl().save(f.model, new File(file));
			Model loaded = OpenModelAction.openProjects(List.of(file), false, false, false, true).get(0);
			EmbeddedObject a = (EmbeddedObject) loaded.getActiveObjectClasses().get(0).getChildren().stream()
					.filter(e -> e.getName().equals("a")).findFirst().orElseThrow();
			// After loading, object a's type belongs to the loaded model, which shows the copy was
			// saved with it.
			assertSame(loaded, a.getAocReference().getElement().getModel());
			MiremexWorkspace.getWorkspace().removeModelElement(loaded);
			// data that holds a class outside the model's is refused before that class is made
			ByteArrayOutputStream foreign = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(foreign)) {
				// The stream has no file header and holds a java.io.File inside an ArrayList.
				// ArrayList matches java.util.*, but java.io matches no pattern of the filter, so
				// the closing !* refuses it.
				out.writeObject(new ArrayList<>(List.of(new File(file))));
			}
			assertThrows(SerializationException.class, () -> new BasicOMSerializerImpl().read(foreign.toByteArray(), null));
		} finally {
			MiremexWorkspace.getWorkspace().removeModelElement(library);
		}
	}

	@Test
	void aCadDrawingBecomesMarkupOfTheWizardsKindAndWidthEachWithItsOwnName(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("plan.dxf");
		// The DXF entities are three horizontal lines in layer A, at y 0, 50 and 100, each running
		// from x 0 to 100: codes 10 and 20 give the start, 11 and 21 the end.
		Files.writeString(file, String.join("\n", "0", "SECTION", "2", "ENTITIES", "0", "LINE", "8", "A", "10", "0", "20", "0", "11", "100", "21", "0",
				"0", "LINE", "8", "A", "10", "0", "20", "50", "11", "100", "21", "50", "0", "LINE", "8", "A", "10", "0", "20", "100", "11", "100", "21", "100",
				"0", "ENDSEC", "0", "EOF", ""));
		// The preference is set before the fixture opens and reset in the finally block.
		MireMexPreferences.getPreferenceStore().setValue("MireMex.UseCadToMarkupConverter", true);
		try (EditorFixture f = new EditorFixture()) {
			CADDrawing drawing = f.add(CADDrawing.class);
			drawing.setFileName(file.toString());
			f.flush();
			f.aoc.getScale().setModelLength(40); // 2.5 pixels a meter
			List<AbstractModelElement> walls = convertCad(f, "WALL");
			// Each wall gets a name not yet used: wall, wall1, wall2.
			assertEquals(List.of("wall", "wall1", "wall2"), walls.stream().map(AbstractModelElement::getName).toList());
			// Walls keep the spinner's 5 as their line width, unchanged by the scale.
			walls.forEach(w -> assertEquals(5, ((Wall) w).getLineWidth(), 1e-9));
			MiremexWorkspace.getCommandStack().undo();
			// Each kind is converted from the same drawing after an undo, so every run starts from
			// the untouched drawing.
			assertTrue(walls.stream().noneMatch(((IReadContainer) drawing.getParent()).getChildren()::contains));
			assertEquals(5, ((com.miremex.objectmodel.elements.graphical.markup.Path) convertCad(f, "PATH").get(0)).getWidth(), 1e-9);
			MiremexWorkspace.getCommandStack().undo();
			assertEquals(3, convertCad(f, "ROAD").stream().filter(Road.class::isInstance).count(), "a road has no width");
			MiremexWorkspace.getCommandStack().undo();
			List<AbstractModelElement> conveyors = convertCad(f, "CONVEYOR");
			// The conveyor width is given in meters: 5 pixels at 2.5 pixels a meter is 2 meters.
			conveyors.forEach(c -> assertEquals(new UnitValue<>(2.0, LengthUnits.METER), ((Conveyor) c).getWidth()));
			MiremexWorkspace.getCommandStack().undo();
			// After the last undo the drawing is still in place and none of the conveyors are.
			assertTrue(((IReadContainer) drawing.getParent()).getChildren().contains(drawing) && conveyors.stream().noneMatch(((IReadContainer) drawing.getParent()).getChildren()::contains));
		} finally {
			MireMexPreferences.getPreferenceStore().setToDefault("MireMex.UseCadToMarkupConverter");
		}
	}

	/** The user picks the kind, markup 5 wide, and finishes the wizard of the drawing's context menu: the markup made. */
	private static List<AbstractModelElement> convertCad(EditorFixture f, String kind) {
		// The timer is set before the action runs and reads the wizard while the action is still
		// running, because the test reads the selection only once run returns.
		f.display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				List<Control> controls = java.util.Arrays.stream(f.display.getShells()).filter(s -> s != f.shell && s.isVisible())
						.flatMap(s -> controls(s).stream()).toList();
				// Until a visible shell other than the fixture's own holds a Spinner, the runnable
				// reschedules itself every 100 ms.
				if (controls.stream().noneMatch(Spinner.class::isInstance)) {
					f.display.timerExec(100, this);
					return;
				}
				// Selects the radio button whose text equals the kind and clears every other radio
				// button.
				controls.stream().filter(c -> c instanceof Button b && (b.getStyle() & SWT.RADIO) != 0)
						.forEach(c -> ((Button) c).setSelection(kind.equals(((Button) c).getText())));
				// The width is set on the last spinner found when the controls are walked in
				// order.
				controls.stream().filter(Spinner.class::isInstance).reduce((first, last) -> last).ifPresent(c -> ((Spinner) c).setSelection(5));
				// Pressing Finish is simulated with a Selection event; orElseThrow fails inside
				// the timer if the wizard has no such button.
				controls.stream().filter(c -> c instanceof Button b && b.getText().equals("&Finish")).findFirst().orElseThrow()
						.notifyListeners(SWT.Selection, new Event());
			}
		});
		// The context menu is opened at 50, 50, which must fall on the drawing for the CAD action
		// to be offered.
		action(f.contextMenu(50, 50), ConvertCADToMarkup.class).run();
		return List.copyOf(f.viewer.getSelectedElements());
	}

	/**
	 * Collects every control below the parent, depth first, each parent before its children.
	 */
	private static List<Control> controls(Composite parent) {
		List<Control> all = new java.util.ArrayList<>();
		for (Control c : parent.getChildren()) {
			all.add(c);
			if (c instanceof Composite composite) {
				all.addAll(controls(composite));
			}
		}
		return all;
	}

	@Test
	void cadLinesMeetingWithinTheToleranceBecomeOnePolyline() {
		// With tolerance 1, the second line's end (10.5, 0) lies 0.5 from the first line's end
		// (10, 0), so it is reversed and appended. The third line is far away and stays on its
		// own.
		List<double[]> joined = MarkupCreator.join(List.of(new double[] { 0, 0, 10, 0 }, new double[] { 20, 5, 10.5, 0 },
				new double[] { 100, 100, 110, 100 }), 1);
		assertEquals(2, joined.size());
		// The joint keeps the first line's point (10, 0) and drops the nearby (10.5, 0), so the
		// joined line has three points.
		assertEquals(List.of(0.0, 0.0, 10.0, 0.0, 20.0, 5.0), java.util.Arrays.stream(joined.get(0)).boxed().toList());
	}
}
