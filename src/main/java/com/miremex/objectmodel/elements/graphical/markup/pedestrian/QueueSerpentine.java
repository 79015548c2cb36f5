/*
 * Holds the points and belt barrier colour of a serpentine queue. Replacing the points always
 * builds a new PointList3D from the given ones and fires POINTS with the old and new lists.
 * setPropertyValue converts an OMPointList for that key. clone separates the copy's point list
 * from the original's.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.graphical.IPolylineModel3D;

import org.eclipse.draw2d.geometry.PointList;

/**
 * A serpentine queue between belt barriers: points relative to its position, three per section
 * like a pathway (the centre, then the two sides; "pointlist changed"); barriers drawn in "Belt
 * Barrier Color".
 */
public class QueueSerpentine extends AbstractServicesElement implements OMQueueSerpentine, IPolylineModel3D {
	private static final long serialVersionUID = 1L;

	public static final String POINTS = "pointlist changed";

	/**
	 * Read as x, y pairs, the default holds two sections: centre (0, 0) with sides at y -20 and
	 * 20, then centre (60, 0) with the same sides, a lane 40 wide and 60 long.
	 */
	@PropertyName(POINTS)
	private PointList3D pointList = new PointList3D(new double[] { 0, 0, 0, -20, 0, 20, 60, 0, 60, -20, 60, 20 });

	@PropertyName("Belt Barrier Color")
	private Integer beltBarrierColor = 0xFF404040;

	public QueueSerpentine() {
	}

	@Override
	public PointList3D getPointList() {
		return pointList;
	}

	@Override
	public void setPointList(PointList points) {
		PointList3D old = pointList;
		// The points are copied into a list this element owns, so later changes to the caller's
		// list object do not reach it.
		PointList3D copy = new PointList3D();
		copy.addAll(points);
		pointList = copy;
		firePropertyChange(POINTS, old, copy);
	}

	@Override
	public void setPropertyValue(String property, Object value) {
		// Null values skip the conversion and go to super. A non-null value that is neither a
		// PointList nor an OMPointList fails at the cast.
		if (POINTS.equals(property) && value != null) {
			setPointList(value instanceof PointList points ? points : PointList3D.of((OMPointList<?>) value));
		} else {
			super.setPropertyValue(property, value);
		}
	}

	public Integer getBeltBarrierColor() {
		return beltBarrierColor;
	}

	public void setBeltBarrierColor(Integer beltBarrierColor) {
		Integer old = this.beltBarrierColor;
		this.beltBarrierColor = beltBarrierColor;
		// The setter stores any colour as given, null included.
		firePropertyChange("Belt Barrier Color", old, beltBarrierColor);
	}

	@Override
	public QueueSerpentine clone() {
		QueueSerpentine copy = (QueueSerpentine) super.clone();
		// Replaces the point list in the copy, so the copy and the original never share one.
		copy.pointList = pointList.getCopy();
		return copy;
	}
}
