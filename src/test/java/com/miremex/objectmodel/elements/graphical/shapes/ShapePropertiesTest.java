/*
 * Drives shape properties through the command factory by their display names, and checks three
 * things: values, fired events and undo/redo on a Rectangle; copying and undo of point lists on a
 * Curve; and how a preset overrides the light type of a Light3D. Undoing the commands in reverse
 * order returns every property to the value the new element started with.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import static org.junit.jupiter.api.Assertions.*;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.geometry3d.GVector3DImpl;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.PointList;
import org.junit.jupiter.api.Test;

/** Shape properties change by the names callers use, and their commands undo and redo exactly. */
class ShapePropertiesTest {

	@Test
	void propertiesByNameFireAndUndo() {
		Rectangle r = new Rectangle();
		List<String> events = new ArrayList<>();
		// Each event is recorded as name=newValue, so the list shows both the order of changes and
		// the boxed value, e.g. 40.0 for the Double passed for Width.
		r.addPropertyChangeListener(e -> events.add(e.getPropertyName() + "=" + e.getNewValue()));

		ICommand width = PropertyChangeCommandFactory.createCommand(r, "Width", 40.0);
		ICommand rotation = PropertyChangeCommandFactory.createCommand(r, "Rotation", 30f);
		// A null value is accepted here: the line colour becomes null and the event reports null.
		ICommand line = PropertyChangeCommandFactory.createCommand(r, "Line Color", null);
		width.execute();
		rotation.execute();
		line.execute();
		assertEquals(40, r.getWidth());
		assertEquals(30f, r.getRotation());
		assertNull(r.getLineColor());
		assertEquals(List.of("Width=40.0", "Rotation=30.0", "Line Color=null"), events);

		line.undo();
		rotation.undo();
		width.undo();
		assertEquals(100, r.getWidth());
		assertEquals(0f, r.getRotation());
		// Undo brings back what a new Rectangle starts with: width 100, rotation 0 and this line
		// colour.
		assertEquals(0xFF000000, r.getLineColor());
		// Redo after undo reapplies the new value without creating the command again.
		width.redo();
		assertEquals(40, r.getWidth());
	}

	@Test
	void pointsAreCopiedAndUndone() {
		Curve curve = new Curve();
		PointList3D before = curve.getPointList();
		PointList points = new PointList();
		points.addPoint(0, 0);
		points.addPoint(10, 5);
		points.addPoint(20, 0);

		// Points are set as a draw2d PointList under the property name "pointlist changed".
		ICommand set = PropertyChangeCommandFactory.createCommand(curve, "pointlist changed", points);
		set.execute();
		// Changing the caller's list after execution must not reach the curve, so its second point
		// stays at x 10, not 99.
		points.setPoint(new org.eclipse.draw2d.geometry.Point(99, 99), 1);
		assertEquals(3, curve.getPointList().size());
		assertEquals(10, curve.getPointList().getPoint(1).x, "the element keeps its own copy");
		set.undo();
		// Undo restores the points the new Curve started with, compared coordinate by coordinate.
		assertArrayEquals(before.toDoubleArray(), curve.getPointList().toDoubleArray());

		// the Python API passes object-model lists with heights
		GPointList3D om = new GPointList3D();
		om.addPointByRef(new GVector3DImpl(1, 2, 3));
		om.addPointByRef(new GVector3DImpl(4, 5, 6));
		// Set directly rather than by a command; z values survive in getPointList3D while
		// getPointList gives x and y, so point 1 reads x 4 and z 6.
		curve.setPropertyValue("pointlist changed", om);
		assertEquals(2, curve.getPointList().size());
		assertEquals(6, curve.getPointList3D().getZ(1));
		assertEquals(4, curve.getPointList().getPoint(1).x);

		// The clone gets a point list of its own with equal coordinates.
		Polyline copy = curve.clone();
		assertNotSame(curve.getPointList(), copy.getPointList());
		assertArrayEquals(curve.getPointList().toDoubleArray(), copy.getPointList().toDoubleArray());
	}

	@Test
	void lightPresetFixesType() {
		Light3D light = new Light3D();
		light.setLightType(LightTypeEnum.spot);
		assertEquals(LightTypeEnum.spot, light.getActualLightType());
		// Choosing SUN switches the actual type from the spot set just before to directional.
		light.setPredefinedType(LightPredefinedTypeEnum.SUN);
		assertEquals(LightTypeEnum.directional, light.getActualLightType(), "a preset fixes the type");
	}
}
