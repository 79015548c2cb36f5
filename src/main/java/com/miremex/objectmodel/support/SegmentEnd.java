/*
 * Base class for the end of a segmented element at a node. It holds a base point relative to the
 * node and a direction pointing away from the node, both fixed at construction. Subclasses supply
 * the width or the side extents, and from these come the edge points, the line across the end and
 * the curved side that runs to the next end. Ends sort by angle, so a caller that sorts a node's
 * ends can join each end's right side to the next end's left side in turn.
 */
package com.miremex.objectmodel.support;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.ui.LineSegment;
import com.miremex.ui.ShiftedSegment;

import java.util.List;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;

/**
 * The end of a path-like element (road, conveyor, path) at a node. Points are relative to the
 * node's position (absolute without a node). The direction points from the node along the
 * element; "right" is the side of the normal, the direction turned by getOrthogonalComplement.
 * Ends sort by the angle of their direction, so around a node they come in turning order, and an
 * outline goes from each end's right edge to the next end's left edge.
 */
public abstract class SegmentEnd<T extends AbstractGraphicalElement> implements Comparable<SegmentEnd<?>> {
	private final T element;
	private final PrecisionPoint basePoint;
	private final Vector direction;

	/**
	 * @param start whether the element starts at the node (else it ends there)
	 */
	protected SegmentEnd(T element, OMAbstractGraphicalElement node, boolean start) {
		this.element = element;
		// The element must implement ISegmentModel and have at least one segment; otherwise the
		// cast or get throws.
		List<ShiftedSegment> segments = ((ISegmentModel) element).getSegments();
		ShiftedSegment s = segments.get(start ? 0 : segments.size() - 1);
		basePoint = new PrecisionPoint(start ? s.getStart() : s.getEnd());
		// At the element's end, the segment's own direction points into the node, so it is
		// reversed to point away.
		Vector d = s.directionAt(start ? 0 : s.length());
		direction = start ? d : d.getMultiplied(-1);
		// Segment points are relative to the element, so adding the element's position and
		// subtracting the node's makes them relative to the node; with no node they become
		// absolute.
		basePoint.setPreciseLocation(basePoint.preciseX() + element.getX() - (node == null ? 0 : node.getX()),
				basePoint.preciseY() + element.getY() - (node == null ? 0 : node.getY()));
	}

	public T getElement() {
		return element;
	}

	/** Where the element's middle line meets the node. */
	public PrecisionPoint getBasePoint() {
		// Returns a copy, so callers cannot move the stored point.
		return new PrecisionPoint(basePoint);
	}

	/** The unit direction from the node along the element. */
	public Vector getDirection() {
		return new Vector(direction.x, direction.y);
	}

	/** The angle of the direction in degrees (y downwards). */
	public double getAngle() {
		// atan2 gives -180 to 180 degrees; with y downwards, a growing angle turns clockwise on
		// screen.
		return Math.toDegrees(Math.atan2(direction.y, direction.x));
	}

	/** The width of the element. */
	public abstract double getWidth();

	/** How far the element reaches to the right of its middle line. */
	protected double getRightExtent() {
		return getWidth() / 2;
	}

	/** How far the element reaches to the left of its middle line. */
	protected double getLeftExtent() {
		return getWidth() / 2;
	}

	/** The point on the end's edge line at the given distance to the right of the middle (left if negative). */
	public PrecisionPoint getPoint(double shift) {
		// Moves along the direction turned to (-dy, dx): for direction (1, 0), a shift of 2 from
		// (0, 0) gives (0, 2), below the middle on screen.
		return new PrecisionPoint(basePoint.preciseX() - direction.y * shift, basePoint.preciseY() + direction.x * shift);
	}

	public PrecisionPoint getRightEndPoint() {
		return getPoint(getRightExtent());
	}

	public PrecisionPoint getLeftEndPoint() {
		return getPoint(-getLeftExtent());
	}

	/** The point moved the given distance from the element into the node (against the direction). */
	public PrecisionPoint getTangentPoint(PrecisionPoint point, double distance) {
		// A positive distance goes back towards the node, because the direction is subtracted.
		return new PrecisionPoint(point.preciseX() - direction.x * distance, point.preciseY() - direction.y * distance);
	}

	/** The line across the end: from its left edge to its right edge, or the other way. */
	public List<ShiftedSegment> createBaseSegments(boolean leftToRight) {
		return leftToRight ? List.of(new LineSegment(getLeftEndPoint(), getRightEndPoint()))
				: List.of(new LineSegment(getRightEndPoint(), getLeftEndPoint()));
	}

	/**
	 * The smooth edge from this end's right edge to the next end's left edge: it leaves this end
	 * into the node and arrives along the next element.
	 */
	public List<ShiftedSegment> createRightSideSegments(SegmentEnd<?> next) {
		// The curve leaves against this end's direction, into the node, and meets next's left edge
		// along next's direction.
		return List.of(ShiftedSegment.create(getRightEndPoint(), new Vector(-direction.x, -direction.y), next.getLeftEndPoint(),
				next.getDirection()));
	}

	@Override
	public int compareTo(SegmentEnd<?> other) {
		// Only angles are compared, so two different ends with the same direction compare as
		// equal.
		return Double.compare(getAngle(), other.getAngle());
	}
}
