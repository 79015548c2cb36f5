/*
 * Holds a conveyor's geometry, its two ends, its size and look, and a library controller that
 * configures its behaviour. Points are always replaced as whole copies, whether set directly or
 * through setPropertyValue from a draw2d or object-model list. The end setters relink the conveyor
 * and setParent relinks it again after a move. Connections whose target or source is this conveyor
 * itself give the incoming and outgoing lists. clone gives the copy its own point list and its own
 * controller, re-parented to the copy.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.AbstractContainerMarkup;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.graphical.LibraryElementController;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.shapes.IControlPoints;
import com.miremex.objectmodel.elements.graphical.shapes.ILineMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.ModelDefaultValues;
import com.miremex.ui.ShiftedSegment;

import java.util.Collection;
import java.util.List;

import org.eclipse.draw2d.geometry.PointList;

/**
 * A conveyor: points relative to its position, three entries per vertex (the vertex, its incoming
 * and its outgoing control point; "pointlist changed"), from its source to its target ("Connection
 * Source", "Connection Target": conveyor nodes, spurs, lifts, custom stations or other conveyors;
 * null when an end hangs). Both ends keep the conveyor (AbstractMarkup.relink). Its members are
 * the stations, positions and spurs along it, placed by their "Offset" from its start. Items run
 * from source to target, both ways if it is "Reversible"; its "Width" is a length in units.
 */
public class Conveyor extends AbstractContainerMarkup implements OMConveyor, IConnectable, ISegmentModel, IControlPoints,
		ILineMaterialEnabled, ILibraryControlledElement {
	private static final long serialVersionUID = 1L;

	public static final String POINTS = "pointlist changed";

	@PropertyName(POINTS)
	private PointList3D pointList = new PointList3D(new double[] { 0, 0, 0, 0, 0, 0, 50, 0, 50, 0, 50, 0 });

	@PropertyName(IConnection.SOURCE)
	private IConnectable source;

	@PropertyName(IConnection.TARGET)
	private IConnectable target;

	@PropertyName("Width")
	private UnitValue<Double, LengthUnits> width = Lengths.meters(1);

	@PropertyName("Reversible")
	private boolean reversible;

	@PropertyName("Line Color")
	private Integer lineColor = ModelDefaultValues.DEFAULT_CONVEYOR_COLOR;

	@PropertyName("Line Material")
	private MaterialEnum lineMaterial;

	@PropertyName("Conrol Points")
	private boolean controlPoints;

	/** The library block that configures the conveyor (its "type" parameter: roller, belt, ...). */
	private LibraryElementController libraryController = new LibraryElementController();

	public Conveyor() {
		// The controller is told its owning element; clone repeats this for the copy so that no
		// controller points at the wrong conveyor.
		libraryController.setParent(this);
	}

	@Override
	public PointList3D getPointList() {
		return pointList;
	}

	/** Stores a copy of the points (with their heights if they have them). */
	@Override
	public void setPointList(PointList points) {
		PointList3D old = pointList;
		// A new list is filled from the argument, so the caller's list and the old list are not
		// modified; the old one is reported as the previous value.
		PointList3D copy = new PointList3D();
		copy.addAll(points);
		pointList = copy;
		firePropertyChange(POINTS, old, copy);
	}

	/** The points may come as a draw2d list or as an object-model list (from the Python API). */
	@Override
	public void setPropertyValue(String property, Object value) {
		if (POINTS.equals(property) && value != null) {
			// Only the point property with a non-null value is intercepted; a value that is
			// neither a draw2d PointList nor an OMPointList makes the cast throw
			// ClassCastException. A null value goes to the superclass.
			setPointList(value instanceof PointList points ? points : PointList3D.of((OMPointList<?>) value));
		} else {
			super.setPropertyValue(property, value);
		}
	}

	/** The segments from vertex to vertex, in the conveyor's own coordinates. */
	@Override
	public List<ShiftedSegment> getSegments() {
		return ShiftedSegment.createSegments(pointList, false);
	}

	@Override
	public IConnectable getSource() {
		return source;
	}

	@Override
	public void setSource(IConnectable source) {
		IConnectable old = this.source;
		this.source = source;
		// Field first, then relink with the old and new end, then the event; setTarget uses the
		// same order.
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
		this.target = target;
		relink(this, old, target);
		firePropertyChange(IConnection.TARGET, old, target);
	}

	/** A conveyor taken into a container (again, e.g. on paste or undo) is known by its ends. */
	@Override
	public void setParent(OMAbstractModelElement parent) {
		super.setParent(parent);
		// Null as the old end means nothing is unlinked; only the current ends are linked again,
		// after super.setParent has set the parent.
		relink(this, null, source);
		relink(this, null, target);
	}

	/** Conveyors whose end is on this conveyor (before the split that gives them a spur or node). */
	@Override
	public Collection<IConnection> getIncomingConnections() {
		// Identity comparison with this: of the connections the superclass returns, only those
		// whose target is this very conveyor count; getOutgoingConnections does the same with the
		// source.
		return getConnections().stream().filter(c -> c.getTarget() == this).map(IConnection.class::cast).toList();
	}

	@Override
	public Collection<IConnection> getOutgoingConnections() {
		return getConnections().stream().filter(c -> c.getSource() == this).map(IConnection.class::cast).toList();
	}

	/** The width of the belt or rollers, in its unit. */
	public UnitValue<Double, LengthUnits> getWidth() {
		return width;
	}

	public void setWidth(IUnitValue<Double, LengthUnits> width) {
		UnitValue<Double, LengthUnits> old = this.width;
		// Lengths.of keeps a UnitValue as it is and rebuilds any other IUnitValue as one, so the
		// field is always a UnitValue or null; the event reports the stored value, not the
		// argument.
		this.width = Lengths.of(width);
		firePropertyChange("Width", old, this.width);
	}

	/** Whether items may run both ways (then no station may lie on it). */
	public boolean isReversible() {
		return reversible;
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
	public boolean isControlPoints() {
		return controlPoints;
	}

	public LibraryElementController getLibraryController() {
		return libraryController;
	}

	@Override
	public Conveyor clone() {
		// The copy's point list and controller are replaced next, so that they are not shared with
		// the original.
		Conveyor copy = (Conveyor) super.clone();
		copy.pointList = pointList.getCopy();
		copy.libraryController = (LibraryElementController) libraryController.clone();
		// Without re-parenting, the cloned controller would still name the original conveyor as
		// its parent.
		copy.libraryController.setParent(copy);
		return copy;
	}
}
