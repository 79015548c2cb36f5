/*
 * Holds the points, line width and reversed flag of a queue. setPointList always stores a fresh
 * PointList3D filled from the given points and fires POINTS with the old and new lists. The
 * generic setPropertyValue path accepts either a draw2d PointList or an OMPointList for that key.
 * getSegments builds the segments from the stored points on each call, and clone gives the copy
 * its own point list.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.graphical.IPolylineModel3D;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.ui.ShiftedSegment;

import java.util.List;

import org.eclipse.draw2d.geometry.PointList;

/**
 * A queue pedestrians stand in while waiting for service: points relative to its position, three
 * entries per vertex like a path ("pointlist changed"), "Line Width" wide. A "Reversed" queue
 * serves the other side of bidirectional service lines (drawn in the reverse queue colour).
 */
public class QueueLine extends AbstractServicesElement implements OMQueueLine, IPolylineModel3D, ISegmentModel {
	private static final long serialVersionUID = 1L;

	/**
	 * Names both the field and its change event, and setPropertyValue tests for it.
	 */
	public static final String POINTS = "pointlist changed";

	/**
	 * Read as x, y pairs, the default holds two vertices, (0, 0) and (50, 0), each entered three
	 * times: a straight queue 50 long along x.
	 */
	@PropertyName(POINTS)
	private PointList3D pointList = new PointList3D(new double[] { 0, 0, 0, 0, 0, 0, 50, 0, 50, 0, 50, 0 });

	@PropertyName("Line Width")
	private float lineWidth = 1;

	@PropertyName("Reversed")
	private boolean reversed;

	public QueueLine() {
	}

	@Override
	public PointList3D getPointList() {
		return pointList;
	}

	@Override
	public void setPointList(PointList points) {
		PointList3D old = pointList;
		// A new list is filled, so the element never keeps the caller's list object. Listeners
		// also receive distinct old and new objects.
		PointList3D copy = new PointList3D();
		copy.addAll(points);
		pointList = copy;
		firePropertyChange(POINTS, old, copy);
	}

	@Override
	public void setPropertyValue(String property, Object value) {
		// A null value is passed to super instead of being converted.
		if (POINTS.equals(property) && value != null) {
			// A PointList is used directly. Any other non-null value is cast to OMPointList and
			// converted with PointList3D.of, and a value of any other type fails at the cast.
			setPointList(value instanceof PointList points ? points : PointList3D.of((OMPointList<?>) value));
		} else {
			super.setPropertyValue(property, value);
		}
	}

	@Override
	public List<ShiftedSegment> getSegments() {
		// Built anew from the current points on each call, so the segments always reflect the
		// latest setPointList.
		return ShiftedSegment.createSegments(pointList, false);
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		float old = this.lineWidth;
		this.lineWidth = lineWidth;
		firePropertyChange("Line Width", old, lineWidth);
	}

	public boolean isReversed() {
		return reversed;
	}

	public void setReversed(boolean reversed) {
		boolean old = this.reversed;
		this.reversed = reversed;
		firePropertyChange("Reversed", old, reversed);
	}

	@Override
	public QueueLine clone() {
		QueueLine copy = (QueueLine) super.clone();
		// Gives the copy its own point list, so editing the points of one queue never changes the
		// other.
		copy.pointList = pointList.getCopy();
		return copy;
	}
}
