/*
 * Draws a robot's editing outline around its position at the current zoom. getBounds covers the
 * reach circle with a small margin. paintFigure moves the origin to the robot, draws the circle
 * and the optional blocked-zone slice, then turns the graphics to draw the arm. The bounds must
 * hold everything paintFigure draws.
 */
package com.miremex.graphicaleditor.feedbacks.markup;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.editable.markup.EditableRobot;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.graphical.markup.material.Robot;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

/**
 * Feedback for a robot: its reach circle, the blocked zone when it is enabled, and the arm out to
 * the end effector's initial point.
 */
public class RobotFeedback extends AbstractFeedback {
	private final EditableRobot robot;

	public RobotFeedback(EditableRobot robot) {
		this.robot = robot;
	}

	@Override
	public Rectangle getBounds() {
		// The box is a square of side 2r centred on the robot's scaled position; the 5-pixel
		// margin keeps the stroke inside. Example: reach 100, scale 0.5, robot at (40, 60) gives r
		// = 50, box (-30, -20, 100, 100), expanded to (-35, -25, 110, 110).
		double r = robot.getMaxArmReachInPixels() * scale;
		bounds.setBounds((int) Math.round(robot.getX() * scale - r), (int) Math.round(robot.getY() * scale - r),
				(int) Math.floor(2 * r), (int) Math.floor(2 * r));
		bounds.expand(5, 5);
		return bounds;
	}

	@Override
	protected void paintFigure(Graphics g) {
		// From here on (0, 0) is the robot's position, so the circle, slice and arm are drawn
		// about the origin.
		DrawUtilities.translateGraphics(g, robot, scale);
		g.setAntialias(SWT.ON);
		float reach = (float) (robot.getMaxArmReachInPixels() * scale);
		DrawUtilities.drawOval(g, new PrecisionPoint(), reach);
		Robot model = robot.getModel();
		if (model.isBlockedZoneEnabled()) {
			// a pie slice from the start angle, clockwise on screen (as RobotFigure's)
			Path zone = new Path(null);
			// Both angles are negated so the sweep runs clockwise on screen, where y grows
			// downward.
			zone.addArc(-reach, -reach, 2 * reach, 2 * reach, (float) -model.getBlockedZoneStartAngle(), (float) -model.getBlockedZoneAngle());
			zone.lineTo(0, 0);
			zone.close();
			g.drawPath(zone);
			// The SWT path holds native resources and is freed as soon as it has been drawn.
			zone.dispose();
		}
		// The rotation is applied after the circle and the zone, so only the arm is turned: drawn
		// along +x, it ends up pointing at the initial position angle.
		DrawUtilities.rotateGraphics(g, (float) robot.getInitialPositionAngle());
		g.drawLine(0, 0, (int) Math.round(robot.getInitialPositionRadiusInPixels() * scale), 0);
	}
}
