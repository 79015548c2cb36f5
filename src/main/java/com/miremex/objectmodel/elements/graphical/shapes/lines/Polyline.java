/*
 * Holds a polyline's points, closed flag and fill as bound properties, each setter firing an event
 * named after its field's @PropertyName. The points belong to the element. setPointList always
 * stores a fresh copy, getPointList3D hands out a copy, and clone gives the copy its own list.
 * getPointList returns the live list.
 */
package com.miremex.objectmodel.elements.graphical.shapes.lines;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.graphical.IClosed;
import com.miremex.objectmodel.elements.graphical.IFillableStatic;
import com.miremex.objectmodel.elements.graphical.IPolylineModel3D;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;

import org.eclipse.draw2d.geometry.PointList;

/**
 * A line through points relative to its position ("pointlist changed"; each point has a height),
 * open or closed ("Polyline closed"), filled with "Fill Color" or "Fill Material".
 */
public class Polyline extends BaseLine implements OMPolyline, IPolylineModel3D, IClosed, IFillableStatic {

	public static final String POINTS = "pointlist changed";

	@PropertyName(POINTS)
	private PointList3D pointList = new PointList3D(new double[] { 0, 0, 50, 0 });

	@PropertyName("Polyline closed")
	private boolean closed;

	/**
	 * A null fill colour and a null fill material are both allowed, and nothing here picks one
	 * over the other.
	 */
	@PropertyName("Fill Color")
	private Integer fillColor;

	@PropertyName("Fill Material")
	private MaterialEnum fillMaterial;

	public Polyline() {
	}

	/** The points (the element's own list: change them through setPointList). */
	@Override
	public PointList3D getPointList() {
		return pointList;
	}

	/** A copy of the points, with their heights: the caller may change it. */
	public PointList3D getPointList3D() {
		return pointList.getCopy();
	}

	/** Stores a copy of the points (with their heights if they have them). */
	@Override
	public void setPointList(PointList points) {
		// The old list is left untouched, so listeners receive the previous and the new list as
		// separate objects.
		PointList3D old = pointList;
		PointList3D copy = new PointList3D();
		copy.addAll(points);
		pointList = copy;
		firePropertyChange(POINTS, old, copy);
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
	public Integer getFillColor() {
		return fillColor;
	}

	public void setFillColor(Integer fillColor) {
		Integer old = this.fillColor;
		this.fillColor = fillColor;
		firePropertyChange("Fill Color", old, fillColor);
	}

	public MaterialEnum getFillMaterial() {
		return fillMaterial;
	}

	public void setFillMaterial(MaterialEnum fillMaterial) {
		MaterialEnum old = this.fillMaterial;
		this.fillMaterial = fillMaterial;
		firePropertyChange("Fill Material", old, fillMaterial);
	}

	@Override
	public Polyline clone() {
		// super.clone is shallow. Without this copy, the clone and the original would edit the
		// same point list.
		Polyline copy = (Polyline) super.clone();
		copy.pointList = pointList.getCopy();
		return copy;
	}
}
