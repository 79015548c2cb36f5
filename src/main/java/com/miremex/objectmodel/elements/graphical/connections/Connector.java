/*
 * Models a connector as a relative polyline plus a source end and a target end. The connector owns
 * its point list: setters store a PointList3D copy and clone replaces the list, so edits to one
 * list never reach another. Each change fires POINTS, SOURCE or TARGET.
 */
package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;

import org.eclipse.draw2d.geometry.PointList;

/**
 * A connector: a polyline (points relative to x, y) from its source to its target, which are
 * ports, variables or references to the items of embedded objects.
 */
public class Connector extends AbstractGraphicalElement implements OMConnector, IPolylineModel {

	public static final String POINTS = "pointlist changed";

	@PropertyName(POINTS)
	private PointList3D pointList = new PointList3D(new double[] { 0, 0, 50, 0 });

	@PropertyName(SOURCE)
	private IConnectable source;

	@PropertyName(TARGET)
	private IConnectable target;

	public Connector() {
		setShowLabel(false);
	}

	/** The connector's own list: change it through setPointList. */
	@Override
	public PointList3D getPointList() {
		return pointList;
	}

	/** Keeps a copy of points. */
	@Override
	public void setPointList(PointList points) {
		PointList3D old = pointList;
		// Later edits to the caller's list do not move the connector; through PointLists.copyOf, a
		// null argument gives an empty list.
		pointList = PointLists.copyOf(points);
		firePropertyChange(POINTS, old, pointList);
	}

	@Override
	public void setPointList(OMPointList<?> points) {
		// This override is required because OMConnector declares this method abstract while
		// IPolylineModel supplies a default, so the class must choose one.
		IPolylineModel.super.setPointList(points);
	}

	@Override
	public IConnectable getSource() {
		return source;
	}

	@Override
	public void setSource(IConnectable source) {
		IConnectable old = this.source;
		this.source = source;
		firePropertyChange(SOURCE, old, source);
	}

	@Override
	public IConnectable getTarget() {
		return target;
	}

	@Override
	public void setTarget(IConnectable target) {
		IConnectable old = this.target;
		this.target = target;
		firePropertyChange(TARGET, old, target);
	}

	@Override
	public Connector clone() {
		Connector copy = (Connector) super.clone();
		// Gives the clone its own list so the clone and the original can be edited apart; source
		// and target are not replaced here.
		copy.pointList = pointList.getCopy();
		return copy;
	}
}
