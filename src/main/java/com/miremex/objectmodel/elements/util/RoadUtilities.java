/*
 * Derives road geometry in pixels, and road colours and line styles, for elements of a road model.
 * Each query climbs the element's parent chain to the enclosing RoadNetwork via getNetwork. It
 * takes lane width, traffic side and styles from that network, and falls back to the class
 * constants when there is none. Meter lengths go through ScaleUtilities, so they follow the scale
 * of the enclosing agent class. Widths build on each other: lane counts and the divider make up
 * getRoadWidth. Markup on a road is placed by clamping its offset to the road's path length and
 * then locating that point on the road's segments.
 */
package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.road.AbstractRoadMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.BusStop;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingLot;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadLineStyleEnum;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.support.RoadEnd;
import com.miremex.ui.PathPositions;

import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Road sizes and looks. Lanes have the width of their road network; a road's forward lanes run
 * in its direction, its backward lanes (only on a bidirectional road) against it. In right hand
 * traffic the forward lanes lie on the right of the road's direction (the side of its normal).
 */
public final class RoadUtilities {
	/** The lane width outside any road network, in meters. */
	private static final double DEFAULT_LANE_WIDTH = 3.5;
	/** Road background and line colours outside any road network (ARGB). */
	private static final int DEFAULT_BACKGROUND_COLOR = 0xFF505050;
	private static final int DEFAULT_LINE_COLOR = 0xFFFFFFFF;

	private RoadUtilities() {
	}

	/** The road network the element is or lies in, or null. */
	public static RoadNetwork getNetwork(AbstractModelElement element) {
		// The walk starts at the element itself, so a RoadNetwork passed in is returned as is; it
		// stops after the topmost ancestor, whose parent is null.
		for (AbstractModelElement e = element; e != null; e = e.getParent()) {
			if (e instanceof RoadNetwork network) {
				return network;
			}
		}
		return null;
	}

	/** The lane width of the element's road network in pixels (3.5 m outside a network). */
	public static double getLaneWidth(AbstractModelElement element) {
		RoadNetwork network = getNetwork(element);
		// Inside a network, the network's own lane width value is converted with the network's
		// scale; outside one, 3.5 m is converted with the element's scale, so at 10 pixels per
		// meter the default gives 35 pixels.
		return network != null ? ScaleUtilities.toPixels(network, network.getLaneWidth())
				: ScaleUtilities.toPixels(element, DEFAULT_LANE_WIDTH, LengthUnits.METER);
	}

	/** Whether traffic keeps to the right (the default outside a network). */
	public static boolean isRightDirection(AbstractModelElement element) {
		RoadNetwork network = getNetwork(element);
		// With no network the element counts as right hand traffic, so the right-hand layout is
		// the fallback.
		return network == null || network.isRightHandTraffic();
	}

	/** +1 when the lanes of that side lie on the side of the road's normal, else -1. */
	public static double getRightDirectionSign(Road road, boolean onForwardSide) {
		// Forward lanes in right hand traffic, or backward lanes in left hand traffic, lie on the
		// normal's side and give +1; for example, the forward side in left hand traffic compares
		// true == false and gives -1.
		return onForwardSide == isRightDirection(road) ? 1 : -1;
	}

	/** The lanes against the road's direction: none on a one-way road. */
	public static int getBackwardLanesCount(Road road) {
		// The stored backward count is ignored unless the road is bidirectional, so every width
		// and side count below sees zero on a one-way road.
		return road.isBidirectional() ? road.getBackwardLanesCount() : 0;
	}

	/** The lanes on the side of the road's normal. */
	public static int getRightLanesCount(Road road) {
		// In right hand traffic the normal's side holds the forward lanes; in left hand traffic it
		// holds the backward ones.
		return isRightDirection(road) ? road.getForwardLanesCount() : getBackwardLanesCount(road);
	}

	/**
	 * The mirror of getRightLanesCount: the lanes on the side opposite the normal.
	 */
	public static int getLeftLanesCount(Road road) {
		return isRightDirection(road) ? getBackwardLanesCount(road) : road.getForwardLanesCount();
	}

	/** The width of the divider between the directions in pixels: none on a one-way road. */
	public static double getDelimiterWidth(Road road) {
		// A missing divider value counts as 0 pixels through the default passed to getDoubleValue.
		return road.isBidirectional() ? UnitUtilities.getDoubleValue(road, road.getDelimiterWidth(), 0) : 0;
	}

	/**
	 * The full road width at the lane width of the road's network, or the default lane width
	 * outside one.
	 */
	public static double getRoadWidth(Road road) {
		return getRoadWidth(road, getLaneWidth(road));
	}

	/** The width of all lanes of the road with the given lane width, and its divider. */
	public static double getRoadWidth(Road road, double laneWidth) {
		// For example, 2 forward and 1 backward lanes of 35 pixels with a 5 pixel divider give 3 *
		// 35 + 5 = 110 pixels; a one-way road adds neither backward lanes nor a divider.
		return (road.getForwardLanesCount() + getBackwardLanesCount(road)) * laneWidth + getDelimiterWidth(road);
	}

	/** A lane beside the road (bus stop, parking lot) is as wide as the road's lanes. */
	public static double getSideRoadWidth(AbstractModelElement element) {
		return getLaneWidth(element);
	}

	/**
	 * The length is converted with the scale of scaleOf, not necessarily that of the bus stop; the
	 * same holds for the parking space length below.
	 */
	public static double getBusStopLength(AbstractModelElement scaleOf, BusStop busStop) {
		return ScaleUtilities.toPixels(scaleOf, busStop.getLength());
	}

	public static double getParkingSpaceLength(AbstractModelElement scaleOf, ParkingLot lot) {
		return ScaleUtilities.toPixels(scaleOf, lot.getParkingSpaceLength());
	}

	/** The element's offset along its road, kept within the road's length. */
	public static double getOffset(AbstractRoadMarkup element) {
		if (element.getParent() instanceof Road road) {
			// Clamped to the range from 0 to the road's path length, so an offset of 120 on a road
			// 100 long gives 100 and a negative offset gives 0.
			return Math.max(0, Math.min(element.getOffset(), PathPositions.getLength(road)));
		}
		// Markup that is not on a road keeps its raw offset.
		return element.getOffset();
	}

	/** The point of the road's middle line at the element's offset, in absolute coordinates. */
	public static void getLocation(PrecisionPoint out, AbstractRoadMarkup element) {
		if (!(element.getParent() instanceof Road road)) {
			// Markup that is not on a road is located by its own coordinates.
			out.setPreciseLocation(element.getX(), element.getY());
			return;
		}
		// pointAt writes a point relative to the road's origin into out, so the road's position is
		// added next; out is reused rather than a new point made.
		PathPositions.pointAt(road.getSegments(), out, getOffset(element));
		out.setPreciseLocation(out.preciseX() + road.getX(), out.preciseY() + road.getY());
	}

	/** The ends of the roads at the junction, in turning order. */
	public static void createRoadEnds(RoadJunction junction, List<RoadEnd> ends) {
		// Roads ending at the junction get false and roads starting there get true; connections
		// that are not roads are skipped.
		for (IConnection c : junction.getIncomingConnections()) {
			if (c instanceof Road road) {
				ends.add(new RoadEnd(road, junction, false));
			}
		}
		for (IConnection c : junction.getOutgoingConnections()) {
			if (c instanceof Road road) {
				ends.add(new RoadEnd(road, junction, true));
			}
		}
		// The whole list is sorted, including anything it held before the call, so pass an empty
		// list to get only this junction's ends.
		Collections.sort(ends);
	}

	/**
	 * The style getters from here on take the network's setting or, outside a network, a fixed
	 * default.
	 */
	public static Integer getRoadBackgroundColor(AbstractModelElement element) {
		RoadNetwork network = getNetwork(element);
		return network != null ? network.getRoadBackgroundColor() : DEFAULT_BACKGROUND_COLOR;
	}

	public static MaterialEnum getRoadBackgroundMaterial(AbstractModelElement element) {
		RoadNetwork network = getNetwork(element);
		// The background material has no default, so outside a network callers get null.
		return network != null ? network.getRoadBackgroundMaterial() : null;
	}

	public static Integer getLaneDelimiterColor(AbstractModelElement element) {
		RoadNetwork network = getNetwork(element);
		return network != null ? network.getLaneDelimiterColor() : DEFAULT_LINE_COLOR;
	}

	public static Integer getDirectionsDelimitingLineColor(AbstractModelElement element) {
		RoadNetwork network = getNetwork(element);
		return network != null ? network.getDirectionsDelimitingLineColor() : DEFAULT_LINE_COLOR;
	}

	public static RoadLineStyleEnum getLaneDelimiterStyle(AbstractModelElement element) {
		RoadNetwork network = getNetwork(element);
		// Both delimiter styles default to single dashed outside a network.
		return network != null ? network.getLaneDelimiterStyle() : RoadLineStyleEnum.SINGLE_DASHED;
	}

	public static RoadLineStyleEnum getDirectionDelimiterStyle(AbstractModelElement element) {
		RoadNetwork network = getNetwork(element);
		return network != null ? network.getDirectionDelimiterStyle() : RoadLineStyleEnum.SINGLE_DASHED;
	}
}
