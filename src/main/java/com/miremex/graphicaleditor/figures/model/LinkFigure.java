/*
 * Draws a model link as an arrow from its source to its target, either as a straight segment or as
 * a circular arc bowed by the link's height. update() must run before painting or hit-testing. It
 * snaps the endpoints to the connected elements, works out the geometry in a frame rotated so the
 * link lies horizontal, and trims the ends so they stop at the elements' edges. It then caches the
 * angles, radius and points in fields and sets the bounds. paintFigure() and containsPoint() only
 * read that cached state; a radius of 1000 or more selects the straight form in both.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.ColorTools;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.RGB;

public class LinkFigure extends AbstractFigure implements Disposable {

	/**
	 * Arrowhead with its tip at the origin, pointing along +x, 8 px long and 6 px wide; drawing
	 * code rotates and translates it into place.
	 */
	private static final int[] arrowPoints = {-8, 3, 0, 0, -8, -3};

	private static final int defaultLineWidth = 1;
	private int defaultAlpha = 1;
	private static final Color defaultColor = ColorTools.createColor(new RGB(75,114,141));
	/**
	 * Only the first six slots are written: 0-3 hold the start and end point, and 4-5 hold the
	 * circle centre for an arc or the end of the drawn line for a straight link. After update()
	 * all six are back in canvas coordinates.
	 */
	private double[] points = new double[12];
	/**
	 * Six candidate points whose bounding box becomes the figure bounds of an arc: the two
	 * endpoints, plus any extreme points of the circle the arc passes.
	 */
	private double[] curvePoints = new double[12];

	private float baseAngle;
	/**
	 * The drawn arc in the SWT Path convention, in degrees measured counterclockwise from the
	 * positive x axis; the sweep leaves out the part covered by the arrowhead.
	 */
	private float arcStartAngle, arcSweep;
	private float arrowAngle;
	/**
	 * The arc between the trimmed endpoints without the arrowhead cut, used to place the delay
	 * marks and the polarity label.
	 */
	private float startAngle, arcAngle;
	private double height;
	/**
	 * Not finite when the height is zero, because the radius is divided by sin(0); that case and
	 * any radius of 1000 or more are drawn straight.
	 */
	private float radius;
	private Link link;
	/**
	 * Set from ModelUtilities.isLinkInitial in update(); true makes the link draw dashed.
	 */
	private boolean initial;
	protected Color color;



	public LinkFigure(Link figure) {
		link = figure;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.setAntialias(SWT.ON);
		graphics.setLineWidth(defaultLineWidth);
		// LINE_CUSTOM is used as the non-dashed style here; the method resets to LINE_SOLID at the
		// end so the style does not leak to other drawing.
		graphics.setLineStyle(initial ? SWT.LINE_DASH : SWT.LINE_CUSTOM);

		if (color == null) {
			graphics.setForegroundColor(defaultColor);
			graphics.setBackgroundColor(defaultColor);
		} else {
			graphics.setForegroundColor(color);
			graphics.setBackgroundColor(color);
		}
		if (radius < 1000) {
			// The delay sign is two parallel 16 px strokes across the middle of the arc. The
			// rotation turns the arc's mid angle into a direction, and translating by -radius
			// moves from the centre onto the circle.
			if (link.isDelay()) {
				graphics.pushState();
				graphics.translate((float) points[4], (float) points[5]);
				graphics.rotate(90f - (startAngle + arcAngle / 2f));
				graphics.translate(0, -radius);
				graphics.setLineStyle(SWT.LINE_SOLID);
				graphics.setLineWidth(2);
				graphics.drawLine(-2, 8, -2, -8);
				graphics.drawLine(+2, 8, +2, -8);
				graphics.popState();
			}
			if (link.getPolarity() != null) {
				// The fraction along the arc is measured from the opposite end when the height is
				// negative, because the arc angles run the other way relative to source and
				// target.
				float pointFigureCenter = height < 0 ? Math.abs(link.getPolarityPosition()) : 1 - Math.abs(link.getPolarityPosition());
				int posPolarity = link.getPolarityPosition() >= 0 ? 1 : 0;
				graphics.pushState();
				graphics.translate((float) points[4], (float) points[5]);
				float angle = 90f - (startAngle + arcAngle * pointFigureCenter);
				graphics.rotate(angle);
				// The sign of the polarity position, XORed with the side of the bow, puts the
				// label 8 px outside or 8 px inside the circle. Rotating back by -angle keeps the
				// text upright.
				graphics.translate(0, -radius + (((height < 0 ? 1 : 0) ^ posPolarity) != 0 ? -8 :  8));
				graphics.rotate(-angle);
				graphics.translate(-4, -8);
				graphics.drawString(link.getPolarity().toString(), 0, 0);
				graphics.popState();
			}
			// This translation is not wrapped in push/pop, so the arc path, the arrow position and
			// the arrow rotation below all stack relative to the circle centre.
			graphics.translate((float) points[4], (float) points[5]);
			Path p = new Path(null);
			p.addArc(-radius, -radius, 2 * radius, 2 * radius, arcStartAngle, arcSweep);
			graphics.setLineWidth(link.getLineWidth());
			graphics.drawPath(p);
			// The Path holds a native SWT resource, so it is disposed right after drawing.
			p.dispose();
			// The tangent angle at the target end is turned by 90 degrees toward the centre side
			// to get the radial direction. The translation then lands on the point of the circle
			// where the arrowhead sits.
			double angleForLine = Math.toRadians(arrowAngle + -90 * Math.signum(height));
			graphics.translate((float) (radius * Math.cos(angleForLine)), (float) (radius * Math.sin(angleForLine)));
			graphics.rotate(arrowAngle);
			if (link.getLineWidth() > 1) {
				// The arrowhead grows with line width: width 2 scales it by 1.1667 and width 4 by
				// 1.5; width 1 would give exactly 1.
				float scale = 0.83333333f + 0.16666667f * link.getLineWidth();
				graphics.scale(scale, scale);
			}			graphics.fillPolygon(arrowPoints);
		} else {
			graphics.setLineWidth(link.getLineWidth());
			// The line ends at points 4-5, 7 px before the trimmed target end, so it stops inside
			// the arrowhead instead of running past its tip.
			graphics.drawLine((int) Math.round(points[0]), (int) Math.round(points[1]), (int) Math.round(points[4]), (int) Math.round(points[5]));
			if(link.isDelay()) {
				graphics.pushState();
				// The delay marks sit halfway between the trimmed endpoints and are rotated to the
				// line direction.
				graphics.translate((float)((points[0] + points[2]) / 2d), (float)((points[1] + points[3]) / 2d));
				graphics.rotate((float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0])));
				graphics.setLineStyle(SWT.LINE_SOLID);
				graphics.setLineWidth(2);
				graphics.drawLine(-2, 8, -2, -8);
				graphics.drawLine(+2, 8, +2, -8);
				graphics.popState();
			}
			if (link.getPolarity() != null) {
				float pointFigureCenter = Math.abs(link.getPolarityPosition());
				int posPolarity = link.getPolarityPosition() >= 0 ? 1 : 0;
				graphics.pushState();
				graphics.translate((float)(points[0] + pointFigureCenter * (points[2] - points[0])), (float)(points[1] + pointFigureCenter * (points[3] - points[1])));
				float angle = (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
				graphics.rotate(angle);
				// As in the arc case, the sign of the polarity position XORed with the height sign
				// picks the side of the line, 8 px away.
				graphics.translate(0, ((posPolarity ^ (height < 0 ? 1 : 0)) != 0 ? -8 :  8));
				graphics.rotate(-angle);
				graphics.translate(-3, -8);
				graphics.drawString(link.getPolarity().toString(), 0, 0);
				graphics.popState();
			}
			graphics.translate(Math.round(points[2]), Math.round(points[3]));
			graphics.rotate(baseAngle);
			if (link.getLineWidth() > 1) {
				float scale = 0.83333333f + 0.16666667f * link.getLineWidth();
				graphics.scale(scale, scale);
			}
			graphics.fillPolygon(arrowPoints);
		}
		graphics.setLineStyle(SWT.LINE_SOLID);
	}

	@Override
	public void update() {
		Point from = new Point(link.getX(), link.getY());
		if (link.getSource() != null) {
			ConnectionHelper.findConnectablePoint(link.getSource(), from);
		}

		// The unconnected end is the link position plus its direction vector. findConnectablePoint
		// may move either point onto the connected element.
		Point to = new Point(link.getX() + link.getDirection().x, link.getY() + link.getDirection().y);
		if (link.getTarget() != null) {
			ConnectionHelper.findConnectablePoint(link.getTarget(), to);
		}

		points[0] = from.x;
		points[1] = from.y;
		points[2] = to.x;
		points[3] = to.y;

		height = link.getHeight();

		// rotate points to make link horizontal
		baseAngle = (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
		// From here until points are rotated back, x is along the link and the start and end share
		// the same y.
		Utilities.rotatePoints(points, -baseAngle, 0, 0);

		points[4] = (points[0] + points[2]) / 2;
		double cos = Math.abs(points[4] - points[0]);
		// Sagitta geometry: with half chord c and height h, the radius is c / |sin(2*atan2(|h|,
		// c))|. For c=30, h=10: atan2 gives 18.43 degrees, doubled 36.87, sine 0.6, radius 50.
		// That matches (c^2+h^2)/(2h) = 1000/20.
		double rangle = 2 * Math.atan2(Math.abs(height), cos);
		radius = (float) (cos / Math.abs(Math.sin(rangle)));
		// Circle centre y in the rotated frame: for start y 0, h 10 and r 50 it is 0 - 10 + 50 =
		// 40. The sign of the height picks which side the centre lies on.
		points[5] = points[1] - height + radius * Math.signum(height);

		float angle = (float) Math.toDegrees(rangle);

		if (radius < 1000) {
			// Angular size of a 6 px chord-like span at this radius, cut from the arc at the
			// target end so the stroke ends at the arrowhead.
			float arrowAngle = (float) Math.toDegrees(Math.asin(6.0 / radius));
			double[] unrotatedPoints = new double[6];
			System.arraycopy(points, 0, unrotatedPoints, 0, 6);
			// The centre found in the rotated frame is rotated back, because the
			// distance-to-bounds queries work in canvas coordinates.
			Utilities.rotatePoints(unrotatedPoints, baseAngle, 0, 0);
			double radsourceDist = (link.getSource() == null) ? 0 : ConnectionHelper.getCurvedDistanceToBounds(link.getSource(), unrotatedPoints[4], unrotatedPoints[5], -height) + 2; 
			double radtargetDist = (link.getTarget() == null) ? 0 : ConnectionHelper.getCurvedDistanceToBounds(link.getTarget(), unrotatedPoints[4], unrotatedPoints[5], +height) + 2;
			// Distances along the curve become angles with the chord rule 2*asin(d/(2r)). For d 10
			// and r 50 that gives about 11.48 degrees. Each distance includes a 2 px gap.
			float sourceAngle = (float) Math.toDegrees(2 * Math.asin(0.5 * radsourceDist / radius));
			float targetAngle = (float) Math.toDegrees(2 * Math.asin(0.5 * radtargetDist / radius));
			// The sign of the height decides which end of the arc the counterclockwise start lies
			// at. The arrow cut is added only at that start when the height is positive, where the
			// start is the target end.
			startAngle = 180 - baseAngle - angle + (height > 0 ? targetAngle : sourceAngle) - 90 * (float)Math.signum(height);
			arcStartAngle = 180 - baseAngle - angle + (height > 0 ? targetAngle + arrowAngle : sourceAngle) - 90 * (float)Math.signum(height);
			arcAngle = 2*angle - sourceAngle - targetAngle;
			arcSweep = arcAngle - arrowAngle;
			this.arrowAngle = baseAngle + (angle - targetAngle) * (float) Math.signum(height);
			Utilities.rotatePoints(points, baseAngle, 0, 0);
			// compute bounds
			curvePoints[0] = points[0];
			curvePoints[1] = points[1];
			curvePoints[2] = points[2];
			curvePoints[3] = points[3];
			curvePoints[4] = points[0];
			curvePoints[5] = points[1];
			curvePoints[6] = points[2];
			curvePoints[7] = points[3];
			curvePoints[8] = points[0];
			curvePoints[9] = points[1];
			curvePoints[10] = points[2];
			curvePoints[11] = points[3];

			boolean negativeHeight = height < 0;
			boolean shortLine = Math.abs(height) > radius;
			boolean on1 = points[1] < points[5];
			boolean on2 = points[0] > points[4];
			boolean on3 = points[3] > points[5];
			boolean on4 = points[2] < points[4];
			// The arc crosses the horizontal line through the centre when its ends lie on opposite
			// sides of it, since on3 tests the reverse inequality of on1. It then reaches a left
			// or right extreme, picked by the side and the bow direction. If the ends are on the
			// same side but the arc spans more than a half circle (|height| > radius), both
			// extremes are reached.
			if (on1 == on3) {
				curvePoints[4] = points[4] + ((on1 ^ !negativeHeight) ? -radius : radius);  
				curvePoints[5] = points[5];
			} else if (shortLine) {
				curvePoints[4] = points[4] + radius;
				curvePoints[5] = points[5];
				curvePoints[6] = points[4] - radius;
				curvePoints[7] = points[5];
			}

			// The same test against the vertical line through the centre adds the top and/or
			// bottom extremes.
			if (on2 == on4) {
				curvePoints[8] = points[4];
				curvePoints[9] = points[5] + ((on2 ^ !negativeHeight) ? -radius : radius);
			} else if (shortLine) {
				curvePoints[8] = points[4];
				curvePoints[9] = points[5] + radius;
				curvePoints[10] = points[4];
				curvePoints[11] = points[5] - radius;
			}
			Utilities.findBoundsOfPoints(bounds, curvePoints);
			// 16 px of margin makes room for the arrowhead, the delay marks and the polarity label
			// outside the stroke.
			bounds.expand(16, 16);
		} else {
			// In the rotated frame the ends are pulled inward along x by each element's distance
			// to its bounds in the link direction, with one extra pixel at the target.
			points[0] += (link.getSource() == null) ? 0 : ConnectionHelper.getDistanceToBounds(link.getSource(), baseAngle);
			points[2] -= (link.getTarget() == null) ? 0 : ConnectionHelper.getDistanceToBounds(link.getTarget(), baseAngle) + 1;
			points[4] = points[2] - 7;
			points[5] = points[3];
			// If the trimmed ends meet or cross, the connected elements overlap along the link,
			// and the bounds collapse to zero size.
			if (points[2] - points[0] <= 0) {
				bounds.height = bounds.width = 0;
			} else {
				//recompute bounds
				Utilities.rotatePoints(points, baseAngle, 0, 0);
				// Only the two endpoints (the first four values) define the straight bounds.
				Utilities.findBoundsOfPoints(bounds, 4, points);
				bounds.expand(16, 16);
			}
		}
		// Runs on every update, so a color change in the model replaces the SWT color; a null
		// model color falls back to the default color.
		createFillColor(link.getColor());
		initial = ModelUtilities.isLinkInitial(link); 
	}



	/**
	 * Model property names this figure reports through getRelevantProperties(); the one set is
	 * shared by all instances.
	 */
	private static final Set<String> relevantProperties = Utilities
	.createHashSet(new String[] { "x",
		"y",
		"Connection Target",
		"Height",
		"Color",
		"Polarity",
		"Polarity Position",
		"Delay Sign",
		"Line Width"});

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	public boolean containsPoint(double x, double y, int margin) {
		if (radius < 1000) {
			double dx = points[4] - x;
			double dy = points[5] - y;
			double distSqr = dx * dx + dy * dy;
			final double m = 0.5;
			// Ring test on squared distances: with radius 50 and margin 3, points between 46.5 and
			// 53.5 from the centre pass.
			if (distSqr < (radius - margin - m) * (radius - margin- m)) return false;
			if (distSqr > (radius + margin + m) * (radius + margin + m)) return false;
			// dy is negated implicitly by the screen y axis pointing down, so this angle follows
			// the same counterclockwise convention as arcStartAngle. atan2 returns values in
			// (-180, 180], so the second range shifted by 360 catches arcs that run past 180
			// degrees.
			float pointAngle = (float) Math.toDegrees(Math.atan2(dy, -dx));
			boolean onArc = (pointAngle > arcStartAngle && pointAngle < arcStartAngle + arcSweep) 
			|| (pointAngle > arcStartAngle - 360 && pointAngle < arcStartAngle + arcSweep - 360);
			PrecisionRectangle r = new PrecisionRectangle();
			// Points inside the source or target element do not count as on the link, even where
			// the circle passes through them.
			if (link.getTarget() != null) {
				//check if it's near arrow
				ConnectionHelper.getBoundsOf(r, (AbstractGraphicalElement) link.getTarget());
				if (r.contains(new PrecisionPoint(x, y))) onArc = false;
			}
			if(link.getSource() != null) {
				ConnectionHelper.getBoundsOf(r, (AbstractGraphicalElement) link.getSource());
				if (r.contains(new PrecisionPoint(x, y))) onArc = false;
			}
			return onArc;
		} else {
			// The bounds were expanded by 16, so shrinking by 4 still accepts points up to 12 px
			// past the ends.
			if (!bounds.getExpanded(-4, -4).contains(new PrecisionPoint(x, y))) return false;
			double dx = points[2] - points[0];
			double dy = points[3] - points[1];
			// Cross-product form of the distance from (x, y) to the line through both endpoints;
			// squaring and dividing by the squared length gives the squared distance, compared
			// with margin squared.
			double dist = dx * y - dy * x + (points[0] * points[3] - points[2] * points[1]);
			dist = dist * dist / (dx * dx + dy * dy);
			if (dist < margin * margin) return true;
			else return false;
		}
	}

	protected void createFillColor(Integer fillColor) {
		// SWT colors hold native handles, so the previous one is disposed before it is replaced.
		if (color != null && !color.isDisposed()) {
			color.dispose();
		}

		if (fillColor != null) {
			color = Utilities.createSWTColor(fillColor);
		} else {
			color = null;
		}
	}

	@Override
	public void dispose() {
		if (color != null && !color.isDisposed()) {
			color.dispose();
		}
	}
}
