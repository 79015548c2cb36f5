/*
 * Holds a pipe's polyline, diameter, colour and material as bound properties. Point data from
 * setPointList or setPropertyValue ends up in one newly built list with a "pointlist changed"
 * event, and clone gives the copy its own list.
 */
package com.miremex.objectmodel.elements.graphical.markup.fluid;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.graphical.IPolylineModel3D;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.ILineMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;

import org.eclipse.draw2d.geometry.PointList;

/**
 * A pipe fluid flows through: a smoothed polyline, one point per vertex relative to its position
 * ("pointlist changed"), "Diameter" pixels thick, in "Line Color" (or "Line Material").
 */
public class Pipe extends AbstractMarkup implements OMPipe, IPolylineModel3D, ILineMaterialEnabled {
	private static final long serialVersionUID = 1L;

	public static final String POINTS = "pointlist changed";

	@PropertyName(POINTS)
	private PointList3D pointList = new PointList3D(new double[] { 0, 0, 50, 0 });

	/**
	 * A new pipe is 4 pixels thick.
	 */
	@PropertyName("Diameter")
	private double diameter = 4;

	@PropertyName("Line Color")
	private Integer lineColor = 0xFF4682B4;

	@PropertyName("Line Material")
	private MaterialEnum lineMaterial;

	public Pipe() {
	}

	@Override
	public PointList3D getPointList() {
		return pointList;
	}

	@Override
	public void setPointList(PointList points) {
		PointList3D old = pointList;
		PointList3D copy = new PointList3D();
		// A new list rather than the caller's, so the event's old and new values are different
		// objects.
		copy.addAll(points);
		pointList = copy;
		firePropertyChange(POINTS, old, copy);
	}

	@Override
	public void setPropertyValue(String property, Object value) {
		if (POINTS.equals(property) && value != null) {
			// A non-null value that is neither a PointList nor an OMPointList throws
			// ClassCastException at the cast; a null value goes to the superclass.
			setPointList(value instanceof PointList points ? points : PointList3D.of((OMPointList<?>) value));
		} else {
			super.setPropertyValue(property, value);
		}
	}

	public double getDiameter() {
		return diameter;
	}

	public void setDiameter(double diameter) {
		double old = this.diameter;
		this.diameter = diameter;
		firePropertyChange("Diameter", old, diameter);
	}

	@Override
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
	public MaterialEnum getLineMaterial() {
		return lineMaterial;
	}

	@Override
	public void setLineMaterial(MaterialEnum lineMaterial) {
		MaterialEnum old = this.lineMaterial;
		this.lineMaterial = lineMaterial;
		firePropertyChange("Line Material", old, lineMaterial);
	}

	@Override
	public Pipe clone() {
		Pipe copy = (Pipe) super.clone();
		// Replaces the list reference that super.clone() carried over with the result of
		// getCopy().
		copy.pointList = pointList.getCopy();
		return copy;
	}
}
