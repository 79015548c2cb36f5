/*
 * Holds a station's outline as a point list relative to its position, along with a closed flag,
 * colours and materials. As in Conveyor, points are always replaced by a fresh copy, whether set
 * directly or through setPropertyValue from a draw2d or object-model list, and clone gives the
 * copy its own list. As an IConnectableNode it can be the end of a conveyor.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.graphical.IClosed;
import com.miremex.objectmodel.elements.graphical.IPolylineModel3D;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.IConnectableNode;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;

import org.eclipse.draw2d.geometry.PointList;

/**
 * A station of any outline: a polygon through its points (relative to its position; "pointlist
 * changed"), closed unless "Polyline closed" is off. Conveyors start or end on its border.
 */
public class CustomStation extends AbstractMarkup implements OMCustomStation, IPolylineModel3D, IClosed, IConnectableNode {
	private static final long serialVersionUID = 1L;

	public static final String POINTS = "pointlist changed";

	@PropertyName(POINTS)
	private PointList3D pointList = new PointList3D(new double[] { 0, 0, 40, 0, 40, 40, 0, 40 });

	@PropertyName("Polyline closed")
	private boolean closed = true;

	@PropertyName("Line Color")
	private Integer lineColor = 0xFF000000;

	@PropertyName("Fill Color")
	private Integer fillColor = 0x80FFD700;

	@PropertyName("Line Material")
	private MaterialEnum lineMaterial;

	@PropertyName("Fill Material")
	private MaterialEnum fillMaterial;

	@Override
	public PointList3D getPointList() {
		return pointList;
	}

	/** Stores a copy of the points. */
	@Override
	public void setPointList(PointList points) {
		PointList3D old = pointList;
		// The old list is kept intact and reported as the previous value; the caller's list is
		// only read.
		PointList3D copy = new PointList3D();
		copy.addAll(points);
		pointList = copy;
		firePropertyChange(POINTS, old, copy);
	}

	/** The points may come as a draw2d list or as an object-model list (from the Python API). */
	@Override
	public void setPropertyValue(String property, Object value) {
		if (POINTS.equals(property) && value != null) {
			// A non-null value that is neither a draw2d PointList nor an OMPointList fails the
			// cast with ClassCastException; a null value goes to the superclass.
			setPointList(value instanceof PointList points ? points : PointList3D.of((OMPointList<?>) value));
		} else {
			super.setPropertyValue(property, value);
		}
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	public Integer getLineColor() {
		return lineColor;
	}

	public Integer getFillColor() {
		return fillColor;
	}

	public MaterialEnum getLineMaterial() {
		return lineMaterial;
	}

	public MaterialEnum getFillMaterial() {
		return fillMaterial;
	}

	@Override
	public CustomStation clone() {
		CustomStation copy = (CustomStation) super.clone();
		// Gives the copy the list from getCopy in place of the reference it got from super.clone.
		copy.pointList = pointList.getCopy();
		return copy;
	}
}
