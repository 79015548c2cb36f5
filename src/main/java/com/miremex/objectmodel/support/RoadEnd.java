/*
 * Models a road's end at a junction and turns the road's lane counts, kept along its own
 * direction, into counts seen from the junction. At the road's start the junction looks along the
 * road, so right stays right; at its end the view is reversed and the sides swap. Edge extents and
 * lane centres are built from lane and delimiter widths, not just half the width.
 */
package com.miremex.objectmodel.support;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.util.RoadUtilities;

import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * The end of a road at a junction. Its forward lanes are those that arrive at the junction, its
 * backward lanes those that leave it; lane 0 is the one next to the middle.
 */
public class RoadEnd extends SegmentEnd<Road> {
	/**
	 * Kept here as well as passed to the superclass, which does not expose it; every side and lane
	 * count depends on it.
	 */
	private final boolean start;

	public RoadEnd(Road road, OMAbstractGraphicalElement junction, boolean start) {
		super(road, junction, start);
		this.start = start;
	}

	/** The end of the road at the junction: its start if it leaves the junction. */
	public RoadEnd(Road road, OMAbstractGraphicalElement junction) {
		// A road whose source is not the junction is taken to end there; a loop from and to the
		// same junction is seen at its start.
		this(road, junction, road.getSource() == junction);
	}

	@Override
	public double getWidth() {
		return RoadUtilities.getRoadWidth(getElement());
	}

	/** The lanes on the right of the direction from the junction. */
	public int getRightLanesCount() {
		return start ? RoadUtilities.getRightLanesCount(getElement()) : RoadUtilities.getLeftLanesCount(getElement());
	}

	public int getLeftLanesCount() {
		return start ? RoadUtilities.getLeftLanesCount(getElement()) : RoadUtilities.getRightLanesCount(getElement());
	}

	/** The lanes that arrive at the junction. */
	public int getForwardLanesCount() {
		// At the start, the lanes arriving at the junction are the road's backward lanes; at the
		// end, they are its forward lanes.
		return start ? RoadUtilities.getBackwardLanesCount(getElement()) : getElement().getForwardLanesCount();
	}

	/** The lanes that leave the junction. */
	public int getBackwardLanesCount() {
		return start ? getElement().getForwardLanesCount() : RoadUtilities.getBackwardLanesCount(getElement());
	}

	@Override
	protected double getRightExtent() {
		// Lanes on this side plus half the delimiter: 2 lanes of width 3.5 and a delimiter of 1
		// reach 7.5 to the right.
		return getRightLanesCount() * RoadUtilities.getLaneWidth(getElement()) + RoadUtilities.getDelimiterWidth(getElement()) / 2;
	}

	@Override
	protected double getLeftExtent() {
		return getLeftLanesCount() * RoadUtilities.getLaneWidth(getElement()) + RoadUtilities.getDelimiterWidth(getElement()) / 2;
	}

	/**
	 * The middle of arriving lane i on the end line. Arriving traffic keeps to its right in right
	 * hand traffic, which is the left of the direction from the junction.
	 */
	public PrecisionPoint getForwardLaneCenter(int lane) {
		// When isRightDirection holds, arriving lanes lie at negative shifts, left of the
		// direction; otherwise they lie on the right. Leaving lanes take the opposite sign.
		return getPoint(-laneOffset(lane) * (RoadUtilities.isRightDirection(getElement()) ? 1 : -1));
	}

	/** The middle of leaving lane i on the end line. */
	public PrecisionPoint getBacwardLaneCenter(int lane) {
		return getPoint(laneOffset(lane) * (RoadUtilities.isRightDirection(getElement()) ? 1 : -1));
	}

	private double laneOffset(int lane) {
		// Half the delimiter plus lane + 0.5 lane widths: lane 0 with lane width 3 and delimiter 1
		// sits at 0.5 + 1.5 = 2.
		return RoadUtilities.getDelimiterWidth(getElement()) / 2 + (lane + 0.5) * RoadUtilities.getLaneWidth(getElement());
	}
}
