/*
 * Models a flow as a formula variable drawn as a polyline between two ends, with a valve on an
 * inner point. setPointList keeps its own copy, adds a middle point to a two-point list, and pulls
 * the valve index back when the list gets shorter; clone also copies the list. Changes fire
 * POINTS, SOURCE, TARGET or Valve Index.
 */
package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.variables.AbstractFormulaVariable;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * A flow of system dynamics: a variable whose formula is the rate at which it drains its source
 * stock into its target stock (either may be null: a cloud). It is drawn as a polyline (points
 * relative to x, y) with its valve on the point at the valve index, which has a point on each side.
 */
public class Flow extends AbstractFormulaVariable implements OMFlow, IPolylineModel {

	public static final String POINTS = "pointlist changed";

	@PropertyName(POINTS)
	private PointList3D pointList = new PointList3D(new double[] { 0, 0, 50, 0, 100, 0 });

	@PropertyName(SOURCE)
	private IConnectable source;

	@PropertyName(TARGET)
	private IConnectable target;

	@PropertyName("Valve Index")
	private int valveIndex = 1;

	public Flow() {
	}

	/** The flow's own list: change it through setPointList. */
	@Override
	public PointList3D getPointList() {
		return pointList;
	}

	/** Keeps a copy of points; of two, with the valve's point between them. */
	@Override
	public void setPointList(PointList points) {
		PointList3D old = pointList;
		pointList = PointLists.copyOf(points);
		if (pointList.size() == 2) {
			Point a = pointList.getFirstPoint(), b = pointList.getLastPoint();
			// Example: the points 0, 0 and 100, 40 get 50, 20 inserted at index 1, which gives
			// three points.
			pointList.insertPoint(new PrecisionPoint((a.preciseX() + b.preciseX()) / 2, (a.preciseY() + b.preciseY()) / 2), 1);
		}
		// Keeps the valve off the last point: with four points the largest allowed index is 2, so
		// an index of 3 becomes 2. The Valve Index event fires before POINTS.
		if (pointList.size() > 2 && valveIndex > pointList.size() - 2) {
			setValveIndex(pointList.size() - 2);
		}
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

	/** The index of the point the valve sits on (never the first or last point). */
	public int getValveIndex() {
		return valveIndex;
	}

	public void setValveIndex(int valveIndex) {
		int old = this.valveIndex;
		this.valveIndex = valveIndex;
		firePropertyChange("Valve Index", old, valveIndex);
	}

	@Override
	public Flow clone() {
		Flow copy = (Flow) super.clone();
		// Gives the clone its own list, so moving the clone's points leaves the original
		// unchanged.
		copy.pointList = pointList.getCopy();
		return copy;
	}
}
