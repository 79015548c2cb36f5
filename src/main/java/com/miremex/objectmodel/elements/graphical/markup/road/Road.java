/*
 * Models a road as a path of points with two optional ends, lane counts per direction and the look
 * of its divider, and owns the markings placed along it. Point changes go through setPointList,
 * which stores a copy and fires POINTS; setPropertyValue routes both kinds of list there. Setting
 * an end calls relink before firing, and setParent relinks both ends again. createStopline reads
 * the ends, the lane counts and the path length to build a stopline that the caller must still
 * add.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.graphical.markup.AbstractContainerMarkup;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.shapes.IControlPoints;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.ui.PathPositions;
import com.miremex.ui.ShiftedSegment;

import java.util.Collection;
import java.util.List;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * A road: points relative to its position, three entries per vertex as a path's ("pointlist
 * changed"), from its source to its target ("Connection Source", "Connection Target": junctions or
 * other roads, null when an end hangs; both ends keep the road). Its "Forward Lanes Count" lanes
 * run from source to target; on a bidirectional road ("Path bidirection") "Backward Lanes Count"
 * lanes run back, with a divider "Delimiter Width" wide between the directions. Lane width and
 * traffic side come from its road network (RoadUtilities). Its members are the stoplines, bus
 * stops and parking lots along it.
 */
public class Road extends AbstractContainerMarkup implements OMRoad, IConnectable, ISegmentModel, IControlPoints, IRoadElement {
	private static final long serialVersionUID = 1L;

	public static final String POINTS = "pointlist changed";

	@PropertyName(POINTS)
	private PointList3D pointList = new PointList3D(new double[] { 0, 0, 0, 0, 0, 0, 50, 0, 50, 0, 50, 0 });

	@PropertyName(IConnection.SOURCE)
	private IConnectable source;

	@PropertyName(IConnection.TARGET)
	private IConnectable target;

	@PropertyName("Forward Lanes Count")
	private int forwardLanesCount = 1;

	@PropertyName("Backward Lanes Count")
	private int backwardLanesCount = 1;

	@PropertyName("Path bidirection")
	private boolean bidirectional = true;

	@PropertyName("Delimiter Width")
	private IUnitValue<Double, LengthUnits> delimiterWidth = new UnitValue<>(0.0, LengthUnits.METER);

	@PropertyName("Road Delimiter Color")
	private Integer roadDelimiterColor = 0xFFB0B0B0;

	@PropertyName("Road Delimiter Material")
	private MaterialEnum roadDelimiterMaterial;

	@PropertyName("Conrol Points")
	private boolean controlPoints;

	public Road() {
	}

	@Override
	public PointList3D getPointList() {
		// Returns the stored list itself, so editing it directly goes around setPointList and its
		// POINTS event.
		return pointList;
	}

	/** Stores a copy of the points (with their heights if they have them). */
	@Override
	public void setPointList(PointList points) {
		// The old list is kept for the event, and the copy keeps later edits to the caller's list
		// out of the road.
		PointList3D old = pointList;
		PointList3D copy = new PointList3D();
		copy.addAll(points);
		pointList = copy;
		firePropertyChange(POINTS, old, copy);
	}

	/** The points may come as a draw2d list or as an object-model list (from the Python API). */
	@Override
	public void setPropertyValue(String property, Object value) {
		// A null value falls through to the superclass; a value that is neither a draw2d PointList
		// nor an OMPointList fails the cast with a ClassCastException.
		if (POINTS.equals(property) && value != null) {
			setPointList(value instanceof PointList points ? points : PointList3D.of((OMPointList<?>) value));
		} else {
			super.setPropertyValue(property, value);
		}
	}

	/** The segments of the middle line from vertex to vertex, in the road's own coordinates. */
	@Override
	public List<ShiftedSegment> getSegments() {
		// The segments are built afresh from the current points on every call.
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
		// relink gets both the old and the new end and runs before the event, so listeners that
		// react to the event see the ends already updated.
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
		// Same order as setSource: relink first, then the event.
		relink(this, old, target);
		firePropertyChange(IConnection.TARGET, old, target);
	}

	/** A road taken into a container (again, e.g. on paste or undo) is known by its ends. */
	@Override
	public void setParent(OMAbstractModelElement parent) {
		super.setParent(parent);
		// Null stands for no previous end, so each current end, possibly null, is linked again and
		// no end is dropped.
		relink(this, null, source);
		relink(this, null, target);
	}

	/** Roads whose end is on this road. */
	@Override
	public Collection<IConnection> getIncomingConnections() {
		// Matching is by identity, so a road with both ends on this road appears here and also in
		// getOutgoingConnections.
		return getConnections().stream().<IConnection>map(c -> c).filter(c -> c.getTarget() == this).toList();
	}

	@Override
	public Collection<IConnection> getOutgoingConnections() {
		return getConnections().stream().<IConnection>map(c -> c).filter(c -> c.getSource() == this).toList();
	}

	@Override
	public boolean acceptAsChild(AbstractModelElement element) {
		// Any AbstractRoadMarkup is accepted, which covers stoplines; everything else is refused.
		return element instanceof AbstractRoadMarkup;
	}

	/** The stoplines along the road, in order. */
	public List<RoadStopline> getStopLines() {
		return getChildren(RoadStopline.class);
	}

	/**
	 * A new stopline (not added) for the end of the road at the junction, across all the lanes that
	 * arrive there: at the road's end on its forward side if the road ends at the junction, else at
	 * its start on its backward side. Null if the junction is no end of the road or no lane arrives.
	 */
	public RoadStopline createStopline(RoadJunction junction) {
		// The target is tested first, so a road with both ends at the same junction gets its
		// stopline at its end, on the forward side.
		boolean atTarget = target == junction;
		if (!atTarget && source != junction) {
			return null;
		}
		// Forward lanes come straight from the field; backward lanes come through RoadUtilities.
		int lanes = atTarget ? forwardLanesCount : RoadUtilities.getBackwardLanesCount(this);
		if (lanes <= 0) {
			return null;
		}
		RoadStopline stopline = new RoadStopline();
		// Example: a road 120 long that ends at the junction with 2 forward lanes gets offset 120,
		// the forward side and lane borders 0 to 2, from the middle to the edge across both
		// arriving lanes. At its source it would get offset 0 on the backward side.
		stopline.setOffset(atTarget ? PathPositions.getLength(this) : 0);
		stopline.setOnForwardSide(atTarget);
		stopline.setRightLane(0);
		stopline.setLeftLane(lanes);
		stopline.setJunction(junction);
		PrecisionPoint location = new PrecisionPoint();
		// pointAt writes the path point at the offset into location, which then gives the
		// stopline's x and y.
		PathPositions.pointAt(this, location, stopline.getOffset());
		stopline.setX(location.preciseX());
		stopline.setY(location.preciseY());
		return stopline;
	}

	public int getForwardLanesCount() {
		return forwardLanesCount;
	}

	/** The lanes against the road's direction (they exist only on a bidirectional road). */
	public int getBackwardLanesCount() {
		return backwardLanesCount;
	}

	public boolean isBidirectional() {
		return bidirectional;
	}

	/** The width of the divider between the directions, in its unit. */
	public IUnitValue<Double, LengthUnits> getDelimiterWidth() {
		return delimiterWidth;
	}

	/** The colour of the divider (ARGB, null for none). */
	public Integer getRoadDelimiterColor() {
		return roadDelimiterColor;
	}

	public MaterialEnum getRoadDelimiterMaterial() {
		return roadDelimiterMaterial;
	}

	@Override
	public boolean isControlPoints() {
		return controlPoints;
	}

	@Override
	public Road clone() {
		// super.clone is shallow. The points are copied so that editing the clone's path leaves
		// the original alone, while source and target still refer to the same objects.
		Road copy = (Road) super.clone();
		copy.pointList = pointList.getCopy();
		return copy;
	}
}
