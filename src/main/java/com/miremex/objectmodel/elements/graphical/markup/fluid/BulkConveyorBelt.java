/*
 * Holds a bulk conveyor belt's centre line, width, colour and material as bound properties, and
 * turns the points into open segments when asked. Points reach setPointList directly or through
 * setPropertyValue. Each setter fires its change under the name on its field's @PropertyName, and
 * getSegments rebuilds from the current list on every call.
 */
package com.miremex.objectmodel.elements.graphical.markup.fluid;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.graphical.IPolylineModel3D;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.shapes.ILineMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.ui.ShiftedSegment;

import java.util.List;

import org.eclipse.draw2d.geometry.PointList;

/**
 * A conveyor belt carrying bulk material: points relative to its position, three entries per
 * vertex like a path ("pointlist changed"), a band "Width" pixels wide in "Line Color" (or "Line
 * Material").
 */
public class BulkConveyorBelt extends AbstractMarkup implements OMBulkConveyorBelt, IPolylineModel3D, ISegmentModel, ILineMaterialEnabled {
	private static final long serialVersionUID = 1L;

	public static final String POINTS = "pointlist changed";

	@PropertyName(POINTS)
	private PointList3D pointList = new PointList3D(new double[] { 0, 0, 0, 0, 0, 0, 50, 0, 50, 0, 50, 0 });

	/**
	 * A new belt is 10 pixels wide.
	 */
	@PropertyName("Width")
	private double width = 10;

	@PropertyName("Line Color")
	private Integer lineColor = 0xFF808080;

	@PropertyName("Line Material")
	private MaterialEnum lineMaterial;

	public BulkConveyorBelt() {
	}

	@Override
	public PointList3D getPointList() {
		return pointList;
	}

	@Override
	public void setPointList(PointList points) {
		PointList3D old = pointList;
		PointList3D copy = new PointList3D();
		// A new list, not the caller's object, so the old and new values in the event are
		// different lists.
		copy.addAll(points);
		pointList = copy;
		firePropertyChange(POINTS, old, copy);
	}

	@Override
	public void setPropertyValue(String property, Object value) {
		if (POINTS.equals(property) && value != null) {
			// A PointList is taken as it is; any other non-null value is cast to OMPointList and
			// converted, or throws ClassCastException.
			setPointList(value instanceof PointList points ? points : PointList3D.of((OMPointList<?>) value));
		} else {
			super.setPropertyValue(property, value);
		}
	}

	@Override
	public List<ShiftedSegment> getSegments() {
		// Always open: the last vertex is never joined back to the first.
		return ShiftedSegment.createSegments(pointList, false);
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		double old = this.width;
		this.width = width;
		firePropertyChange("Width", old, width);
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
	public BulkConveyorBelt clone() {
		BulkConveyorBelt copy = (BulkConveyorBelt) super.clone();
		// Replaces the list reference that super.clone() carried over with the result of
		// getCopy().
		copy.pointList = pointList.getCopy();
		return copy;
	}
}
