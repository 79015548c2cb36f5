/*
 * Holds a network path's geometry, its two ends and its drawing settings. Points come in through
 * setPointList or setPropertyValue and are stored as a fresh PointList3D, from which getSegments
 * builds the segments. Setting an end stores it, passes the old and new end to relink and then
 * fires the change; setParent passes both current ends to relink again. Because the path is itself
 * connectable, other paths may end on it.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.graphical.IPolylineModel3D;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.shapes.IControlPoints;
import com.miremex.objectmodel.elements.graphical.shapes.ILineMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.ui.ShiftedSegment;

import java.util.Collection;
import java.util.List;

import org.eclipse.draw2d.geometry.PointList;

/**
 * A path of a network: points relative to its position, three entries per vertex (the vertex,
 * its incoming and its outgoing control point; "pointlist changed"), from its source to its
 * target ("Connection Source", "Connection Target": nodes or other paths, null when an end
 * hangs). Both ends keep the path (AbstractMarkup.relink). Drawn by "Path Type": a line of "Line
 * Width" or a band of "Width" pixels.
 */
public class Path extends AbstractMarkup implements OMPath, IPolylineModel3D, IConnection, IConnectable, ISegmentModel, IControlPoints,
		ILineMaterialEnabled {
	private static final long serialVersionUID = 1L;

	public static final String POINTS = "pointlist changed";

	/**
	 * As x, y pairs these are the vertex (0,0) with both control points on it, then (50,0) the
	 * same way: a straight path 50 long.
	 */
	@PropertyName(POINTS)
	private PointList3D pointList = new PointList3D(new double[] { 0, 0, 0, 0, 0, 0, 50, 0, 50, 0, 50, 0 });

	/**
	 * Null while that end hangs; relink receives the null like any other end.
	 */
	@PropertyName(IConnection.SOURCE)
	private IConnectable source;

	@PropertyName(IConnection.TARGET)
	private IConnectable target;

	/**
	 * New paths are drawn as a line.
	 */
	@PropertyName("Path Type")
	private PathTypeEnum pathType = PathTypeEnum.line;

	@PropertyName("Width")
	private double width = 10;

	/**
	 * Starts at 1; Width, which starts at 10, is the separate band width.
	 */
	@PropertyName("Line Width")
	private double lineWidth = 1;

	@PropertyName("Line Color")
	private Integer lineColor = 0xFF808080;

	@PropertyName("Line Material")
	private MaterialEnum lineMaterial;

	/**
	 * New paths start out two-way.
	 */
	@PropertyName("Path bidirection")
	private boolean bidirectional = true;

	/**
	 * Starts false; its change event uses the name "Conrol Points", the same as on the annotation.
	 */
	@PropertyName("Conrol Points")
	private boolean controlPoints;

	public Path() {
	}

	@Override
	public PointList3D getPointList() {
		return pointList;
	}

	/** Stores a copy of the points (with their heights if they have them). */
	@Override
	public void setPointList(PointList points) {
		PointList3D old = pointList;
		// Later edits to the caller's list leave the path unchanged; the replaced list is sent as
		// the old value and the stored copy as the new one.
		PointList3D copy = new PointList3D();
		copy.addAll(points);
		pointList = copy;
		firePropertyChange(POINTS, old, copy);
	}

	/** The points may come as a draw2d list or as an object-model list (from the Python API). */
	@Override
	public void setPropertyValue(String property, Object value) {
		if (POINTS.equals(property) && value != null) {
			// Any non-null value that is not a PointList must be an OMPointList, or the cast
			// throws ClassCastException; a null value goes to the superclass instead.
			setPointList(value instanceof PointList points ? points : PointList3D.of((OMPointList<?>) value));
		} else {
			super.setPropertyValue(property, value);
		}
	}

	/** The segments from vertex to vertex, in the path's own coordinates. */
	@Override
	public List<ShiftedSegment> getSegments() {
		// Built anew from the current points on every call, so it always matches the latest
		// setPointList.
		return ShiftedSegment.createSegments(pointList, false);
	}

	@Override
	public IConnectable getSource() {
		return source;
	}

	@Override
	public void setSource(IConnectable source) {
		IConnectable old = this.source;
		// The field is set before relink and the event, so whatever they trigger already sees the
		// new source.
		this.source = source;
		relink(this, old, source);
		firePropertyChange(IConnection.SOURCE, old, source);
	}

	@Override
	public IConnectable getTarget() {
		return target;
	}

	@Override
	public void setTarget(IConnectable target) {
		IConnectable old = this.target;
		// Same order as setSource: field first, then relink with the old and new end, then the
		// event.
		this.target = target;
		relink(this, old, target);
		firePropertyChange(IConnection.TARGET, old, target);
	}

	/** A path taken into a container (again, e.g. on paste or undo) is known by its ends. */
	@Override
	public void setParent(OMAbstractModelElement parent) {
		super.setParent(parent);
		// With null as the old end nothing is unlinked here; only the current ends are passed for
		// linking, after the parent is set.
		relink(this, null, source);
		relink(this, null, target);
	}

	/** Paths whose end is on this path. */
	@Override
	public Collection<IConnection> getIncomingConnections() {
		// Compared by identity: a path whose target is this path counts as incoming, and one whose
		// source and target are both this path appears in both lists. The identity map widens the
		// type for toList, which returns an unmodifiable list.
		return getConnections().stream().<IConnection>map(c -> c).filter(c -> c.getTarget() == this).toList();
	}

	@Override
	public Collection<IConnection> getOutgoingConnections() {
		return getConnections().stream().<IConnection>map(c -> c).filter(c -> c.getSource() == this).toList();
	}

	public PathTypeEnum getPathType() {
		return pathType;
	}

	public void setPathType(PathTypeEnum pathType) {
		PathTypeEnum old = this.pathType;
		this.pathType = pathType;
		firePropertyChange("Path Type", old, pathType);
	}

	/** The width of the band (pixels) for road, railroad and conveyor paths. */
	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		double old = this.width;
		this.width = width;
		firePropertyChange("Width", old, width);
	}

	public double getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(double lineWidth) {
		double old = this.lineWidth;
		this.lineWidth = lineWidth;
		firePropertyChange("Line Width", old, lineWidth);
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

	/** Whether agents may move both ways along the path. */
	public boolean isBidirectional() {
		return bidirectional;
	}

	public void setBidirectional(boolean bidirectional) {
		boolean old = this.bidirectional;
		this.bidirectional = bidirectional;
		firePropertyChange("Path bidirection", old, bidirectional);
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
	public Path clone() {
		Path copy = (Path) super.clone();
		// The copy gets its own point list, so moving its vertices leaves this path unchanged; the
		// other fields are as super.clone returned them.
		copy.pointList = pointList.getCopy();
		return copy;
	}
}
