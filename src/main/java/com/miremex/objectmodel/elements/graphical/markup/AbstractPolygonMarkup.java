/*
 * Keeps the vertex list and the closed flag shared by polygon-shaped area markup. Point lists come
 * in through setPointList or the generic setPropertyValue, are copied into a fresh PointList3D and
 * then announced with the old and new list. Cloning gives the copy its own point list, so editing
 * one polygon's vertices leaves the other unchanged.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.graphical.IClosed;
import com.miremex.objectmodel.elements.graphical.IPolylineModel3D;

import org.eclipse.draw2d.geometry.PointList;

/**
 * An area bounded by a polygon: one point per vertex, relative to its position ("pointlist
 * changed"), closed unless "Polyline closed" is off.
 */
public abstract class AbstractPolygonMarkup extends AbstractAreaMarkup implements IPolylineModel3D, IClosed {
	private static final long serialVersionUID = 1L;

	public static final String POINTS = "pointlist changed";

	/**
	 * Read as x, y pairs, the default is a square with corners (0,0), (100,0), (100,100) and
	 * (0,100).
	 */
	@PropertyName(POINTS)
	private PointList3D pointList = new PointList3D(new double[] { 0, 0, 100, 0, 100, 100, 0, 100 });

	@PropertyName("Polyline closed")
	private boolean closed = true;

	protected AbstractPolygonMarkup() {
	}

	@Override
	public PointList3D getPointList() {
		return pointList;
	}

	@Override
	public void setPointList(PointList points) {
		PointList3D old = pointList;
		// The caller's list is copied rather than kept, so later edits to it do not move the
		// vertices; the replaced list goes out as the old value.
		PointList3D copy = new PointList3D();
		copy.addAll(points);
		pointList = copy;
		firePropertyChange(POINTS, old, copy);
	}

	@Override
	public void setPropertyValue(String property, Object value) {
		if (POINTS.equals(property) && value != null) {
			// A draw2d PointList is used as it is; any other non-null value must be an
			// OMPointList, or the cast throws ClassCastException, and a null value goes to the
			// superclass.
			setPointList(value instanceof PointList points ? points : PointList3D.of((OMPointList<?>) value));
		} else {
			super.setPropertyValue(property, value);
		}
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		boolean old = this.closed;
		this.closed = closed;
		firePropertyChange("Polyline closed", old, closed);
	}

	@Override
	public AbstractPolygonMarkup clone() {
		AbstractPolygonMarkup copy = (AbstractPolygonMarkup) super.clone();
		copy.pointList = pointList.getCopy();
		return copy;
	}
}
