/*
 * Gives the blocked-zone handles a robot's arm reach in pixels as their radius. It also gives the
 * end effector's initial point in polar form, as a distance and an angle measured from the robot's
 * position.
 */
package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.objectmodel.elements.graphical.markup.material.Robot;
import com.miremex.objectmodel.elements.util.ScaleUtilities;

import java.util.Set;

/**
 * Editable of a robot: it stands at its position and reaches at most its maximum arm reach (in
 * pixels by the scale of its agent type); its end effector starts at the initial point (absolute
 * coordinates), seen from the robot at a radius and an angle. The blocked zone handles sit on the
 * reach circle.
 */
public class EditableRobot extends AbstractOriginableEditable<Robot> implements IEditableWithBlockedZone {

	public EditableRobot(Robot model) {
		super(model);
	}

	@Override
	public Set<String> getAffectedProperties() {
		return null;
	}

	public double getMaxArmReachInPixels() {
		return ScaleUtilities.toPixels(getOrigin(), model.getMaximumArmReach());
	}

	/** Distance from the robot to the end effector's initial point. */
	public double getInitialPositionRadiusInPixels() {
		// Example: a robot at (100, 100) with its initial point at (130, 140) gives hypot(30, 40)
		// = 50.
		return Math.hypot(model.getInitialEndEffectorX() - getX(), model.getInitialEndEffectorY() - getY());
	}

	/** Direction from the robot to the end effector's initial point, degrees clockwise from x. */
	public double getInitialPositionAngle() {
		// atan2 yields -180 to 180 degrees; with y growing downward, positive angles turn
		// clockwise. For (30, 40) the result is about 53.13.
		return Math.toDegrees(Math.atan2(model.getInitialEndEffectorY() - getY(), model.getInitialEndEffectorX() - getX()));
	}

	@Override
	public double getRadius() {
		// The zone handles sit on this circle, so they follow any change to the arm reach.
		return getMaxArmReachInPixels();
	}

	/** A robot is never turned: its zone angles count from the x axis. */
	@Override
	public float getRotation() {
		return 0;
	}
}
