/*
 * Draws a robot markup element as a low-alpha blocked-zone wedge, a dotted circle of maximum arm
 * reach, a gray hub, and an arm turned to its initial angle; it also hit-tests that shape.
 * update() copies pixel sizes and the angle from the EditableRobot into fields, which paintFigure
 * and containsPoint then read, so update must run before either gives current results. The links
 * color is created in update and freed in dispose.
 */
package com.miremex.graphicaleditor.figures.markup;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.EditableRobot;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.objectmodel.elements.graphical.markup.material.Robot;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.ui.PointGeometry;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class RobotFigure extends AbstractFigure implements Disposable {

	/**
	 * Multiplied by the figure alpha to fade only the blocked-zone fill.
	 */
	private static final double BLOCKED_ZONE_ALPHA = 0.1568627450980392;

	private static final double HUB_RADIUS_METERS = 0.33;

	private static final int HIT_MARGIN_PIXELS = 4;

	private Robot robot;
	private EditableRobot editableRobot;

	private FigureColor linksColor = new FigureColor();

	private float initialPositionRadius;
	private float initialPositionAngle;
	private float maxArmReach;

	private PrecisionPoint initialEndEffectorPoint = new PrecisionPoint();

	private static final Set<String> RELEVANT_PROPERTIES = Utilities.createHashSet(
			"x", "y",
			"CRANE_BLOCKED_ZONE_ANGLE",
			"CRANE_BLOCKED_ZONE_START_ANGLE",
			"CRANE_BLOCKED_ZONE_ENABLED",
			"MAXIMUM_ARM_REACH",

			"ROBOT_INITIAL_END_EFFECTOR_X",
			"ROBOT_INITIAL_END_EFFECTOR_Y",
			"ROBOT_LINKS_COLOR"
	);

	public RobotFigure(Robot robot) {
		super(robot);
		this.robot = robot;
		this.editableRobot = new EditableRobot(this.robot);
	}

	@Override
	public Set<String> getRelevantProperties() {
		return RELEVANT_PROPERTIES;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.setAntialias(SWT.ON);
		DrawUtilities.translateGraphics(graphics, editableRobot, 1.0);

		// Despite its name, armReach holds the blocked-zone sweep angle, raised to at least 1 so
		// the wedge is never empty.
		float armReach = (float) robot.getBlockedZoneAngle();
		float startAngle = (float) robot.getBlockedZoneStartAngle();
		if (armReach < 1) {
			armReach = (float) 1;
		}

		int graphicsAlpha = graphics.getAlpha();

		if (robot.isBlockedZoneEnabled()) {
			graphics.setBackgroundColor(graphics.getForegroundColor());
			graphics.setAlpha((int) (BLOCKED_ZONE_ALPHA * getAlpha()));
			Path zonePath = new Path(null);
			// SWT arc angles run counterclockwise, so both are negated to sweep clockwise on
			// screen; lineTo(0, 0) then closes the arc into a wedge at the hub.
			zonePath.addArc(-maxArmReach, -maxArmReach, 2f * maxArmReach, 2f * maxArmReach, -startAngle, -armReach);
			zonePath.lineTo(0, 0);
			zonePath.close();
			graphics.fillPath(zonePath);
			zonePath.dispose();
		}

		// Restores the alpha saved before the wedge so the remaining parts are drawn unfaded.
		graphics.setAlpha(graphicsAlpha);

		Path polygon = new Path(null);
		DrawUtilities.addOval(polygon, PointGeometry.ORIGIN, maxArmReach);

		graphics.setForegroundColor(ColorConstants.black);
		graphics.setBackgroundColor(graphics.getForegroundColor());
		graphics.setLineWidth(0);
		graphics.setLineStyle(SWT.LINE_CUSTOM);
		graphics.setLineDash(FigureConstants.LINE_DOTTED_PATTERN);
		graphics.drawPath(polygon);

		polygon.dispose();

		graphics.setLineStyle(1);

		Path hubPath = new Path(null);
		// The hub radius is the pixel size of 0.33 m times maxArmReach over the pixel size of 2 m;
		// e.g. 16.5 px and 100 px with a 200 px reach give r = 33.
		float r = (float) ((float) ScaleUtilities.toPixels(editableRobot.getOrigin(), HUB_RADIUS_METERS, LengthUnits.METER) * (maxArmReach / ScaleUtilities.toPixels(editableRobot.getOrigin(), 2, LengthUnits.METER)));
		DrawUtilities.addOval(hubPath, PointGeometry.ORIGIN, r);
		graphics.setBackgroundColor(ColorConstants.gray);
		graphics.setLineWidth(0);
		graphics.fillPath(hubPath);
		hubPath.dispose();

		linksColor.setBackground(graphics);

		// Turns the arm to its initial angle; the matching turn back at the end leaves the shared
		// Graphics unrotated for later painting.
		DrawUtilities.rotateGraphics(graphics, initialPositionAngle);

		// draw links
		Path linksPath = new Path(null);
		// With r = 33 the base is 44 px wide at the hub end (linkWidth 22 each side), narrowing to
		// about 29 px (linkHeight 14.7 each side) at the elbow.
		float linkWidth = 2.0F * r / 3.0F;
		float linkHeight = 4.0F * r / 9.0F;

		// The elbow sits halfway out; degEdge is the remaining distance to the end effector.
		float degRadius = initialPositionRadius / 2.0F;
		float degEdge = initialPositionRadius - degRadius;

		linksPath.moveTo(-r / 2.0F, -linkWidth);
		linksPath.lineTo(degRadius, -linkHeight);
		linksPath.lineTo(degRadius, linkHeight);
		linksPath.lineTo(-r / 2.0F, linkWidth);
		linksPath.close();

		// A half circle on the hub side rounds the base of the first link.
		linksPath.addArc(-r / 2.0F - linkWidth, -linkWidth, 2.0F * linkWidth, 2.0F * linkWidth, -90, -180);

		float handHeight = 2.0F * linkHeight;
		float handWidth = handHeight / 2.0F;
		// The forearm ends where the hand starts, because its width degEdge minus half the hand
		// width reaches initialPositionRadius minus half the hand width.
		linksPath.addRectangle(degRadius, -linkHeight / 2.0F, degEdge - handWidth / 2.0F, linkHeight);
		linksPath.addRectangle(initialPositionRadius - handWidth / 2.0F, -handHeight / 2.0F, handWidth,
				handHeight);

		graphics.fillPath(linksPath);
		linksPath.dispose();

		// draw arm details
		float contrast = (linkHeight - linkHeight / 2.0F) / 2.0F;

		Path arcsPath = new Path(null);

		// Draws an open bracket just inside the elbow, a third of the elbow distance deep, in
		// lines contrast thick.
		float arcMoveX1 = degRadius / 3.0F;

		arcsPath.moveTo(degRadius, linkHeight / 2.0F + contrast / 2.0F);
		arcsPath.lineTo(degRadius - arcMoveX1, linkHeight / 2.0F + contrast / 2.0F);

		arcsPath.lineTo(degRadius - arcMoveX1, -linkHeight / 2.0F - contrast / 2.0F);

		arcsPath.lineTo(degRadius, -linkHeight / 2.0F - contrast / 2.0F);

		graphics.setForegroundColor(ColorConstants.gray);
		graphics.setLineWidthFloat(contrast);
		graphics.drawPath(arcsPath);
		arcsPath.dispose();

		DrawUtilities.rotateGraphics(graphics, -initialPositionAngle);
	}

	@Override
	public void update() {

		PointGeometry.getLocation(robot, location);

		initialPositionRadius = (float) editableRobot.getInitialPositionRadiusInPixels();
		maxArmReach = (float) editableRobot.getMaxArmReachInPixels();
		initialPositionAngle = (float) editableRobot.getInitialPositionAngle();

		linksColor.createColor(this, robot.getLinksColor(), null);
		// With the factor 1, bounds form a square of side 2 * maxArmReach centered on the robot;
		// e.g. x = 300 and reach 100 give x = 200, width 200, then 195 and 210 after expand adds 5
		// on each side.
		double defaultPixelsPerMeter = 1;
		double diam = 2f * maxArmReach * defaultPixelsPerMeter;
		double by = 2f * maxArmReach * defaultPixelsPerMeter;
		bounds.x = (int) Math.round(robot.getX() * defaultPixelsPerMeter - diam / 2.0D);
		bounds.y = (int) Math.round(robot.getY() * defaultPixelsPerMeter - by / 2.0D);
		bounds.width = (int) Math.floor(diam);
		bounds.height = (int) Math.floor(by);
		bounds.expand(5, 5);

		// Far end of the segment that containsPoint tests as the arm.
		initialEndEffectorPoint.setPreciseLocation(robot.getInitialEndEffectorX(), robot.getInitialEndEffectorY());
	}

	@Override
	public boolean containsPoint(double x, double y, int tolerance) {
		// Checks run in order: beyond the circle plus tolerance misses, near the circle rim hits,
		// then the blocked wedge, the hub, and finally the arm segment; e.g. reach 100 and
		// tolerance 3 reject distance 104 and accept 98.
		Vector v = new Vector(x - location.preciseX(), y - location.preciseY());
		double l = v.getLength();
		if (l > maxArmReach + tolerance) {
			return false;
		}
		if (Math.abs(l - maxArmReach) < tolerance) {
			return true;
		}
		if (robot.isBlockedZoneEnabled()) {
			double angle = PointGeometry.getAngle(PointGeometry.BASE_DIRECTION, v);
			double from = PointGeometry.normalizeAngle(robot.getBlockedZoneStartAngle());
			if (from <= angle && angle <= from + robot.getBlockedZoneAngle()) {
				return true;
			}
		}

		if (l < (float) ScaleUtilities.toPixels(editableRobot.getOrigin(), HUB_RADIUS_METERS, LengthUnits.METER) + tolerance) {
			return true;
		}
		// The arm gets an extra 4 px of margin beyond the tolerance.
		return PointGeometry.distanceToSegment(location, initialEndEffectorPoint, new PrecisionPoint(x, y)) <= tolerance + HIT_MARGIN_PIXELS;
	}

	@Override
	public void dispose() {
		// Frees the color created in update.
		linksColor.dispose();
	}
}
