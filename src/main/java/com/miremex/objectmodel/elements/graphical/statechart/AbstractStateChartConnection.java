/*
 * Holds the points, source and target of a statechart connection as bound properties, each setter
 * firing an event with the old and new values. The points belong to the element: setPointList
 * stores a copy made by PointLists.copyOf, and clone gives the copy its own list. Source and
 * target are held by reference and are shared with a clone.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.connections.PointLists;

import org.eclipse.draw2d.geometry.PointList;

/**
 * A statechart element drawn as a polyline (points relative to x, y) from its source to its
 * target.
 */
public abstract class AbstractStateChartConnection extends AbstractStateChartElement implements IConnection, IPolylineModel {

	public static final String POINTS = "pointlist changed";

	@PropertyName(POINTS)
	private PointList3D pointList = new PointList3D(new double[] { 0, 0, 50, 0 });

	/**
	 * Stays null until it is set, as for a pointer that has no source.
	 */
	@PropertyName(SOURCE)
	private IConnectable source;

	@PropertyName(TARGET)
	private IConnectable target;

	protected AbstractStateChartConnection() {
	}

	/** The element's own list: change it through setPointList. */
	@Override
	public PointList3D getPointList() {
		return pointList;
	}

	/** Keeps a copy of points. */
	@Override
	public void setPointList(PointList points) {
		PointList3D old = pointList;
		// Replacing the field rather than editing it keeps the old list intact for the event.
		pointList = PointLists.copyOf(points);
		firePropertyChange(POINTS, old, pointList);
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
	public AbstractStateChartConnection clone() {
		// The shallow super.clone would share the point list. Copying it keeps edits to either
		// connection apart.
		AbstractStateChartConnection copy = (AbstractStateChartConnection) super.clone();
		copy.pointList = pointList.getCopy();
		return copy;
	}
}
