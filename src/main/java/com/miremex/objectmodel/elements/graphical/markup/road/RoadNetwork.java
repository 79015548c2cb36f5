/*
 * Holds the settings shared by all roads and junctions of one network: the lane width, the traffic
 * side, and the colour, material and style of the surface and of both kinds of delimiter. It only
 * stores and returns them; roads reach them through RoadUtilities.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.markup.MarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * A road network: roads and junctions that belong together (members keep the coordinates of the
 * network's container). Its roads share the "Lane Width", the side traffic keeps to ("Right Hand
 * Traffic") and the looks of the road surface and of the lines between lanes and directions.
 */
public class RoadNetwork extends MarkupAggregator<OMAbstractMarkup> implements OMRoadNetwork {
	private static final long serialVersionUID = 1L;

	/**
	 * The value carries its unit, and the getter returns the stored object rather than a copy.
	 */
	@PropertyName("Lane Width")
	private IUnitValue<Double, LengthUnits> laneWidth = new UnitValue<>(3.5, LengthUnits.METER);

	/**
	 * Decides which side the traffic keeps to on every road of the network; true by default.
	 */
	@PropertyName("Right Hand Traffic")
	private boolean rightHandTraffic = true;

	/**
	 * The surface has both a colour and a material, while the lane and direction delimiters below
	 * have only a colour each.
	 */
	@PropertyName("Road Background Color")
	private Integer roadBackgroundColor = 0xFF505050;

	@PropertyName("Road Background Material")
	private MaterialEnum roadBackgroundMaterial;

	@PropertyName("Lane Delimiter Color")
	private Integer laneDelimiterColor = 0xFFFFFFFF;

	@PropertyName("Directions Delimiting Line Color")
	private Integer directionsDelimitingLineColor = 0xFFFFFFFF;

	/**
	 * Both delimiter styles default to a single dashed line, and RoadLineStyleEnum's DASHED_STYLES
	 * and DOUBLE_STYLES sets classify every style.
	 */
	@PropertyName("Lane Delimiter Style")
	private RoadLineStyleEnum laneDelimiterStyle = RoadLineStyleEnum.SINGLE_DASHED;

	@PropertyName("Direction Delimiter Style")
	private RoadLineStyleEnum directionDelimiterStyle = RoadLineStyleEnum.SINGLE_DASHED;

	public RoadNetwork() {
	}

	public IUnitValue<Double, LengthUnits> getLaneWidth() {
		return laneWidth;
	}

	public boolean isRightHandTraffic() {
		return rightHandTraffic;
	}

	/** The colour of the road surface (ARGB, null for none). */
	public Integer getRoadBackgroundColor() {
		return roadBackgroundColor;
	}

	public MaterialEnum getRoadBackgroundMaterial() {
		return roadBackgroundMaterial;
	}

	public Integer getLaneDelimiterColor() {
		return laneDelimiterColor;
	}

	public Integer getDirectionsDelimitingLineColor() {
		return directionsDelimitingLineColor;
	}

	public RoadLineStyleEnum getLaneDelimiterStyle() {
		return laneDelimiterStyle;
	}

	public RoadLineStyleEnum getDirectionDelimiterStyle() {
		return directionDelimiterStyle;
	}
}
