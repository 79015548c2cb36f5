/*
 * Holds a robot arm's reach, links, initial end-effector point, blocked zone and link colour. The
 * setters for the reach and for each coordinate store the value and fire a change under the
 * field's @PropertyName, carrying the old and the new value. The blocked zone settings are exposed
 * through the IMarkupWithBlockedZone getters.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.RobotLink;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.units.LengthUnits;

import java.util.ArrayList;
import java.util.List;

/**
 * A robot arm standing at its position: its links ("LINKS_LENGTH", meters each) reach at most
 * "MAXIMUM_ARM_REACH"; it turns anywhere but in the blocked zone when that is enabled. The end
 * effector starts at the initial point (absolute coordinates, "ROBOT_INITIAL_END_EFFECTOR_X", ...).
 */
public class Robot extends AbstractMarkup implements OMRobot, IMarkupWithBlockedZone {
	private static final long serialVersionUID = 1L;

	@PropertyName("MAXIMUM_ARM_REACH")
	private UnitValue<Double, LengthUnits> maximumArmReach = Lengths.meters(2);

	/**
	 * The list is wrapped in an ArrayList because List.of is immutable; the wrapper lets links be
	 * added or removed. The two default links of length 1 sum to 2, the same as the default
	 * maximum reach.
	 */
	@PropertyName("LINKS_LENGTH")
	private List<RobotLink> linksLength = new ArrayList<>(List.of(new RobotLink("Link 0", 1), new RobotLink("Link 1", 1)));

	/**
	 * All three coordinates default to 0.
	 */
	@PropertyName("ROBOT_INITIAL_END_EFFECTOR_X")
	private double initialEndEffectorX;

	@PropertyName("ROBOT_INITIAL_END_EFFECTOR_Y")
	private double initialEndEffectorY;

	@PropertyName("ROBOT_INITIAL_END_EFFECTOR_Z")
	private double initialEndEffectorZ;

	/**
	 * Off by default; the zone angles below take effect only when it is enabled.
	 */
	@PropertyName("CRANE_BLOCKED_ZONE_ENABLED")
	private boolean blockedZoneEnabled;

	/**
	 * By default the zone spans 90 from a start of 135, so it covers 135 to 225.
	 */
	@PropertyName("CRANE_BLOCKED_ZONE_START_ANGLE")
	private double blockedZoneStartAngle = 135;

	@PropertyName("CRANE_BLOCKED_ZONE_ANGLE")
	private double blockedZoneAngle = 90;

	@PropertyName("ROBOT_LINKS_COLOR")
	private Integer linksColor = 0xFFFF8C00;

	@Override
	public UnitValue<Double, LengthUnits> getMaximumArmReach() {
		return maximumArmReach;
	}

	@Override
	public void setMaximumArmReach(IUnitValue<Double, LengthUnits> reach) {
		UnitValue<Double, LengthUnits> old = maximumArmReach;
		// The new reach is stored through Lengths.of, so the getter returns a UnitValue whatever
		// IUnitValue was passed in.
		maximumArmReach = Lengths.of(reach);
		firePropertyChange("MAXIMUM_ARM_REACH", old, maximumArmReach);
	}

	/** The links, base first (the list is the robot's own). */
	@Override
	public List<RobotLink> getLinksLength() {
		return linksLength;
	}

	public double getInitialEndEffectorX() {
		return initialEndEffectorX;
	}

	@Override
	public void setInitialEndEffectorX(double x) {
		double old = initialEndEffectorX;
		initialEndEffectorX = x;
		firePropertyChange("ROBOT_INITIAL_END_EFFECTOR_X", old, x);
	}

	@Override
	public double getInitialEndEffectorY() {
		return initialEndEffectorY;
	}

	@Override
	public void setInitialEndEffectorY(double y) {
		double old = initialEndEffectorY;
		initialEndEffectorY = y;
		firePropertyChange("ROBOT_INITIAL_END_EFFECTOR_Y", old, y);
	}

	@Override
	public void setInitialEndEffectorZ(double z) {
		double old = initialEndEffectorZ;
		initialEndEffectorZ = z;
		firePropertyChange("ROBOT_INITIAL_END_EFFECTOR_Z", old, z);
	}

	public boolean isBlockedZoneEnabled() {
		return blockedZoneEnabled;
	}

	@Override
	public double getBlockedZoneStartAngle() {
		return blockedZoneStartAngle;
	}

	@Override
	public double getBlockedZoneAngle() {
		return blockedZoneAngle;
	}

	public Integer getLinksColor() {
		return linksColor;
	}

	/** A copy with copies of the links. */
	@Override
	public Robot clone() {
		Robot copy = (Robot) super.clone();
		// A new list is assigned instead of clearing the inherited one, because the copy's field
		// may still refer to the original's list.
		copy.linksLength = new ArrayList<>();
		for (RobotLink link : linksLength) {
			// Each link is rebuilt from its name and length, so editing the copy's links does not
			// reach the original's links.
			copy.linksLength.add(new RobotLink(link.getName(), link.getLength()));
		}
		return copy;
	}
}
