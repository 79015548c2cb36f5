/*
 * Holds a pathway's section points and line colour as bound properties. Each setter stores the new
 * value and fires a change under the same string its field's @PropertyName carries. The generic
 * setPropertyValue sends point data through setPointList, so both ways of setting the points
 * notify alike.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.graphical.IPolylineModel3D;
import com.miremex.objectmodel.elements.graphical.ILineColorable;

import org.eclipse.draw2d.geometry.PointList;

/**
 * A pathway pedestrians walk along: points relative to its position ("pointlist changed"), three
 * per section (the centre, then the points of its two sides); its outline runs along the first
 * sides and back along the second ones. Cross lines are drawn in "Line Color".
 */
public class Pathway extends AbstractMarkup implements OMPathway, IPolylineModel3D, ILineColorable {
	private static final long serialVersionUID = 1L;

	public static final String POINTS = "pointlist changed";

	@PropertyName(POINTS)
	private PointList3D pointList = new PointList3D(new double[] { 0, 0, 0, -10, 0, 10, 50, 0, 50, -10, 50, 10 });

	@PropertyName("Line Color")
	private Integer lineColor = 0xFFFF0000;

	public Pathway() {
	}

	@Override
	public PointList3D getPointList() {
		return pointList;
	}

	@Override
	public void setPointList(PointList points) {
		PointList3D old = pointList;
		// Builds a new list rather than keeping the caller's object, so the field is never the
		// argument itself and the event carries different old and new lists.
		PointList3D copy = new PointList3D();
		copy.addAll(points);
		pointList = copy;
		firePropertyChange(POINTS, old, copy);
	}

	@Override
	public void setPropertyValue(String property, Object value) {
		if (POINTS.equals(property) && value != null) {
			// A draw2d PointList is used as it is; any other non-null value must be an OMPointList
			// converted by PointList3D.of, or the cast throws ClassCastException; a null value
			// goes to the superclass.
			setPointList(value instanceof PointList points ? points : PointList3D.of((OMPointList<?>) value));
		} else {
			super.setPropertyValue(property, value);
		}
	}

	public Integer getLineColor() {
		return lineColor;
	}

	@Override
	public void setLineColor(Integer lineColor) {
		Integer old = this.lineColor;
		this.lineColor = lineColor;
		firePropertyChange("Line Color", old, lineColor);
	}

	@Override
	public Pathway clone() {
		Pathway copy = (Pathway) super.clone();
		// Replaces the list reference taken over by super.clone() with the result of getCopy(), so
		// the two elements don't hold the same list object.
		copy.pointList = pointList.getCopy();
		return copy;
	}
}
