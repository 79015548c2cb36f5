/*
 * Holds a jib crane's style, jib and trolley lengths, jib angle, blocked zone and colours, each
 * setter reporting under the constant-style property name on its field. Lengths go through
 * Lengths.of, so the fields always hold a UnitValue or null. The two blocked-zone angles are what
 * IMarkupWithBlockedZone exposes; whether the zone applies is the separate enabled flag.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * A jib crane standing at its position: its jib ("CRANE_JIB_LENGTH", units) points at the jib
 * angle ("CRANE_JIB_ANGLE", degrees clockwise) and turns anywhere but in the blocked zone when
 * that is enabled; the trolley hangs at "TROLLEY_LOCATION" along the jib. Its zone (the circle
 * the jib reaches) is what it serves: cranes are connected to the conveyors and paths it overlaps.
 */
public class Crane extends AbstractMarkup implements OMCrane, IMarkupWithBlockedZone {
	private static final long serialVersionUID = 1L;

	@PropertyName("CRANE_STYLE")
	private JibCraneType type = JibCraneType.industrial;

	@PropertyName("CRANE_JIB_LENGTH")
	private UnitValue<Double, LengthUnits> jibLength = Lengths.meters(10);

	@PropertyName("TROLLEY_LOCATION")
	private UnitValue<Double, LengthUnits> trolleyLocation = Lengths.meters(5);

	@PropertyName("CRANE_JIB_ANGLE")
	private double jibAngle;

	@PropertyName("CRANE_BLOCKED_ZONE_ENABLED")
	private boolean blockedZoneEnabled;

	@PropertyName("CRANE_BLOCKED_ZONE_START_ANGLE")
	private double blockedZoneStartAngle = 135;

	@PropertyName("CRANE_BLOCKED_ZONE_ANGLE")
	private double blockedZoneAngle = 90;

	@PropertyName("CRANE_COLOR_PROP")
	private Integer color = 0xFFFFD700;

	@PropertyName("CRANE_CABIN_COLOR_PROP")
	private Integer cabinColor = 0xFF4682B4;

	public JibCraneType getType() {
		return type;
	}

	@Override
	public UnitValue<Double, LengthUnits> getJibLength() {
		return jibLength;
	}

	@Override
	public void setJibLength(IUnitValue<Double, LengthUnits> jibLength) {
		UnitValue<Double, LengthUnits> old = this.jibLength;
		this.jibLength = Lengths.of(jibLength);
		firePropertyChange("CRANE_JIB_LENGTH", old, this.jibLength);
	}

	public UnitValue<Double, LengthUnits> getTrolleyLocation() {
		return trolleyLocation;
	}

	public void setTrolleyLocation(IUnitValue<Double, LengthUnits> trolleyLocation) {
		UnitValue<Double, LengthUnits> old = this.trolleyLocation;
		// No range check: a trolley location beyond the jib length is stored as given.
		this.trolleyLocation = Lengths.of(trolleyLocation);
		firePropertyChange("TROLLEY_LOCATION", old, this.trolleyLocation);
	}

	public double getJibAngle() {
		return jibAngle;
	}

	public void setJibAngle(double jibAngle) {
		double old = this.jibAngle;
		this.jibAngle = jibAngle;
		firePropertyChange("CRANE_JIB_ANGLE", old, jibAngle);
	}

	public boolean isBlockedZoneEnabled() {
		return blockedZoneEnabled;
	}

	@Override
	public double getBlockedZoneStartAngle() {
		return blockedZoneStartAngle;
	}

	public void setBlockedZoneStartAngle(double blockedZoneStartAngle) {
		double old = this.blockedZoneStartAngle;
		this.blockedZoneStartAngle = blockedZoneStartAngle;
		firePropertyChange("CRANE_BLOCKED_ZONE_START_ANGLE", old, blockedZoneStartAngle);
	}

	@Override
	public double getBlockedZoneAngle() {
		return blockedZoneAngle;
	}

	public void setBlockedZoneAngle(double blockedZoneAngle) {
		double old = this.blockedZoneAngle;
		this.blockedZoneAngle = blockedZoneAngle;
		firePropertyChange("CRANE_BLOCKED_ZONE_ANGLE", old, blockedZoneAngle);
	}

	public Integer getColor() {
		return color;
	}

	public Integer getCabinColor() {
		return cabinColor;
	}
}
