/*
 * Stores a piece of a curved path as center, radius and signed sweep, with its end points computed
 * once. fromTangent fits the arc through two points from the direction in which it leaves the
 * first, and every length-based query maps a distance to an angle in proportion to the sweep;
 * radius 0 switches each method to straight-line handling.
 */
package com.miremex.ui;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.graphics.Path;

/**
 * A circular arc, one half of a {@link DoubleSegment}. Angles are in degrees as SWT's Path.addArc
 * takes them: the point at angle a is (centerX + radius cos a, centerY - radius sin a), and a
 * positive sweep turns counterclockwise on the screen. A radius of 0 stands for an arc so flat
 * that it is the straight line from start to end.
 */
public class ArcSegment extends ShiftedSegment {
	public final double centerX, centerY, radius, startAngle, sweepAngle;
	private final PrecisionPoint start, end;

	public ArcSegment(double centerX, double centerY, double radius, double startAngle, double sweepAngle) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.radius = radius;
		this.startAngle = startAngle;
		this.sweepAngle = sweepAngle;
		this.start = at(startAngle);
		this.end = at(startAngle + sweepAngle);
	}

	/** The straight "arc" (radius 0) from start to end. */
	ArcSegment(PrecisionPoint start, PrecisionPoint end) {
		centerX = centerY = radius = startAngle = sweepAngle = 0;
		this.start = new PrecisionPoint(start);
		this.end = new PrecisionPoint(end);
	}

	/** The arc that leaves p in the unit direction t and ends at q. */
	static ArcSegment fromTangent(PrecisionPoint p, Vector t, PrecisionPoint q) {
		double vx = q.preciseX() - p.preciseX(), vy = q.preciseY() - p.preciseY();
		double nx = -t.y, ny = t.x;
		double h = nx * vx + ny * vy, vv = vx * vx + vy * vy;
		// When q lies on the tangent line or on p there is no circle, so a straight segment is
		// returned.
		if (Math.abs(h) < 1e-9 * Math.sqrt(vv) || vv < PointGeometry.EPSILON * PointGeometry.EPSILON)
			return new ArcSegment(p, q);
		// s puts the center as far from q as from p: |p + s n - q|² = s² - 2sh + vv equals s²
		// exactly when s = vv / (2h). Example: p (0,0), t (1,0), q (10,10) give n (0,1), h 10, vv
		// 200, s 10 and center (0,10).
		double s = vv / (2 * h);
		double cx = p.preciseX() + s * nx, cy = p.preciseY() + s * ny;
		double a0 = angleOf(cx, cy, p.preciseX(), p.preciseY()), a1 = angleOf(cx, cy, q.preciseX(), q.preciseY());
		double rad = Math.toRadians(a0);
		// (-sin a, -cos a) is the direction of a positive sweep at angle a; in the example a0 is
		// 90 and t points against (-1, 0), so positive is false.
		boolean positive = t.x * -Math.sin(rad) + t.y * -Math.cos(rad) > 0;
		double sweep = a1 - a0;
		// Positive sweeps fall in (0, 360] and negative ones in [-360, 0); the example's a1 is 0,
		// so the sweep stays -90.
		if (positive)
			sweep = sweep <= 0 ? sweep + 360 : sweep;
		else
			sweep = sweep >= 0 ? sweep - 360 : sweep;
		return new ArcSegment(cx, cy, Math.abs(s), a0, sweep);
	}

	private static double angleOf(double cx, double cy, double x, double y) {
		return Math.toDegrees(Math.atan2(-(y - cy), x - cx));
	}

	private boolean isStraight() {
		return radius == 0;
	}

	private PrecisionPoint at(double angle) {
		double a = Math.toRadians(angle);
		return new PrecisionPoint(centerX + radius * Math.cos(a), centerY - radius * Math.sin(a));
	}

	private double angleAt(double distance) {
		double l = length();
		return startAngle + (l == 0 ? 0 : sweepAngle * clamp(distance, l) / l);
	}

	@Override
	public PrecisionPoint getStart() {
		return start;
	}

	@Override
	public PrecisionPoint getEnd() {
		return end;
	}

	/** The point halfway along the arc. */
	public PrecisionPoint getMid() {
		PrecisionPoint p = new PrecisionPoint();
		pointAt(length() / 2, p);
		return p;
	}

	@Override
	public double length() {
		// Radius times the sweep in radians: radius 10 and sweep -90 give about 15.71.
		return isStraight() ? start.getDistance(end) : radius * Math.toRadians(Math.abs(sweepAngle));
	}

	@Override
	public void pointAt(double distance, PrecisionPoint out) {
		if (isStraight()) {
			LineSegment.lerp(start, end, distance, out);
		} else {
			out.setPreciseLocation(at(angleAt(distance)));
		}
	}

	@Override
	public Vector directionAt(double distance) {
		if (isStraight())
			return LineSegment.unit(start, end);
		double a = Math.toRadians(angleAt(distance)), sign = Math.signum(sweepAngle);
		return new Vector(-Math.sin(a) * sign, -Math.cos(a) * sign);
	}

	@Override
	public double offsetOf(double x, double y) {
		if (isStraight())
			return LineSegment.offsetOf(start, end, x, y);
		double delta = angleOf(centerX, centerY, x, y) - startAngle;
		// delta is brought into [0, 360) and, for a negative sweep, measured the other way round,
		// so it is the turn from the start in the arc's own direction.
		delta = ((delta % 360) + 360) % 360;
		if (sweepAngle < 0 && delta != 0)
			delta = 360 - delta;
		if (delta <= Math.abs(sweepAngle))
			return radius * Math.toRadians(delta);
		// Points whose angle lies outside the sweep snap to the nearer end, the start on a tie.
		return Math.hypot(start.preciseX() - x, start.preciseY() - y) <= Math.hypot(end.preciseX() - x, end.preciseY() - y)
				? 0 : length();
	}

	@Override
	public ArcSegment shifted(double d) {
		if (!isStraight()) {
			// The radius changes by d with the sweep's sign; if the new radius is not above
			// EPSILON, or the segment is straight, the ends are moved along their normals and
			// joined by a straight segment.
			double r = radius + d * Math.signum(sweepAngle);
			if (r > PointGeometry.EPSILON)
				return new ArcSegment(centerX, centerY, r, startAngle, sweepAngle);
		}
		Vector n0 = normalAt(0), n1 = normalAt(length());
		return new ArcSegment(new PrecisionPoint(start.preciseX() + d * n0.x, start.preciseY() + d * n0.y),
				new PrecisionPoint(end.preciseX() + d * n1.x, end.preciseY() + d * n1.y));
	}

	@Override
	public ArcSegment reversed() {
		return isStraight() ? new ArcSegment(end, start)
				: new ArcSegment(centerX, centerY, radius, startAngle + sweepAngle, -sweepAngle);
	}

	@Override
	public ArcSegment part(double from, double to) {
		if (isStraight()) {
			PrecisionPoint a = new PrecisionPoint(), b = new PrecisionPoint();
			pointAt(from, a);
			pointAt(to, b);
			return new ArcSegment(a, b);
		}
		double a0 = angleAt(from);
		return new ArcSegment(centerX, centerY, radius, a0, angleAt(to) - a0);
	}

	@Override
	public void addToPath(Path path, double scale, boolean isStart) {
		// Only the first segment of a path moves the pen; later ones continue from where the
		// previous one ended.
		if (isStart)
			path.moveTo((float) (start.preciseX() * scale), (float) (start.preciseY() * scale));
		if (isStraight()) {
			path.lineTo((float) (end.preciseX() * scale), (float) (end.preciseY() * scale));
		} else {
			float r = (float) (radius * scale);
			path.addArc((float) (centerX * scale) - r, (float) (centerY * scale) - r, 2 * r, 2 * r,
					(float) startAngle, (float) sweepAngle);
		}
	}
}
