/*
 * Holds a wall's points, closed flag and control-point flag as bound properties, and derives its
 * segments from them when asked. Points pass through setPointList, either directly or via
 * setPropertyValue. getSegments reads the current list and closed flag on every call, so no
 * segment state is kept between edits.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.graphical.IClosed;
import com.miremex.objectmodel.elements.graphical.IPolylineModel3D;
import com.miremex.objectmodel.elements.graphical.shapes.IControlPoints;
import com.miremex.ui.ShiftedSegment;

import java.util.List;

import org.eclipse.draw2d.geometry.PointList;

/**
 * A wall through points relative to its position, three entries per vertex like a path ("pointlist
 * changed"); "Polyline closed" joins the last vertex to the first (only then is it filled).
 */
public class Wall extends AbstractWall implements OMWall, IPolylineModel3D, ISegmentModel, IClosed, IControlPoints {
	private static final long serialVersionUID = 1L;

	public static final String POINTS = "pointlist changed";

	@PropertyName(POINTS)
	private PointList3D pointList = new PointList3D(new double[] { 0, 0, 0, 0, 0, 0, 50, 0, 50, 0, 50, 0 });

	@PropertyName("Polyline closed")
	private boolean closed;

	/**
	 * The setter uses this property string exactly as written here; the two must match for
	 * listeners to see the change.
	 */
	@PropertyName("Conrol Points")
	private boolean controlPoints;

	public Wall() {
	}

	@Override
	public PointList3D getPointList() {
		return pointList;
	}

	@Override
	public void setPointList(PointList points) {
		PointList3D old = pointList;
		// A new list is stored rather than the caller's object, so the old and new values in the
		// event are different lists.
		PointList3D copy = new PointList3D();
		copy.addAll(points);
		pointList = copy;
		firePropertyChange(POINTS, old, copy);
	}

	@Override
	public void setPropertyValue(String property, Object value) {
		if (POINTS.equals(property) && value != null) {
			// A PointList is taken directly; any other non-null value is cast to OMPointList and
			// converted, and the cast throws ClassCastException for anything else.
			setPointList(value instanceof PointList points ? points : PointList3D.of((OMPointList<?>) value));
		} else {
			super.setPropertyValue(property, value);
		}
	}

	/** The segments from vertex to vertex (and back to the first if closed). */
	@Override
	public List<ShiftedSegment> getSegments() {
		// Recomputed from the current pointList and closed flag on every call, so toggling closed
		// takes effect at once.
		return ShiftedSegment.createSegments(pointList, closed);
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
	public boolean isControlPoints() {
		return controlPoints;
	}

	public void setControlPoints(boolean controlPoints) {
		boolean old = this.controlPoints;
		this.controlPoints = controlPoints;
		firePropertyChange("Conrol Points", old, controlPoints);
	}

	@Override
	public Wall clone() {
		Wall copy = (Wall) super.clone();
		// Gives the clone the result of getCopy() in place of the list reference that
		// super.clone() carried over.
		copy.pointList = pointList.getCopy();
		return copy;
	}
}
