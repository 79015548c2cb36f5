/*
 * Keeps the two arcs as given, so the first must end where the second begins, and answers every
 * query by mapping a distance along the whole onto one arc. Distances up to the first arc's length
 * go to the first arc; longer ones, less that length, go to the second.
 */
package com.miremex.ui;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.graphics.Path;

/** A curved segment made of two arcs that meet with a common tangent (a biarc). */
public class DoubleSegment extends ShiftedSegment {
	private final ArcSegment first, second;

	public DoubleSegment(ArcSegment first, ArcSegment second) {
		this.first = first;
		this.second = second;
	}

	public ArcSegment getFirst() {
		return first;
	}

	public ArcSegment getSecond() {
		return second;
	}

	@Override
	public PrecisionPoint getStart() {
		return first.getStart();
	}

	@Override
	public PrecisionPoint getEnd() {
		return second.getEnd();
	}

	@Override
	public double length() {
		return first.length() + second.length();
	}

	@Override
	public void pointAt(double distance, PrecisionPoint out) {
		double l = first.length();
		// A distance exactly at the joint goes to the first arc.
		if (distance <= l)
			first.pointAt(distance, out);
		else
			second.pointAt(distance - l, out);
	}

	@Override
	public Vector directionAt(double distance) {
		double l = first.length();
		return distance <= l ? first.directionAt(distance) : second.directionAt(distance - l);
	}

	@Override
	public double offsetOf(double x, double y) {
		double o1 = first.offsetOf(x, y), o2 = second.offsetOf(x, y);
		PrecisionPoint p1 = new PrecisionPoint(), p2 = new PrecisionPoint();
		first.pointAt(o1, p1);
		second.pointAt(o2, p2);
		// Projects onto both arcs and keeps the nearer foot, the first on a tie; with a first arc
		// 10 long, offset 3 on the second becomes 13.
		return Math.hypot(p1.preciseX() - x, p1.preciseY() - y) <= Math.hypot(p2.preciseX() - x, p2.preciseY() - y)
				? o1 : first.length() + o2;
	}

	@Override
	public DoubleSegment shifted(double d) {
		return new DoubleSegment(first.shifted(d), second.shifted(d));
	}

	@Override
	public DoubleSegment reversed() {
		return new DoubleSegment(second.reversed(), first.reversed());
	}

	@Override
	public ShiftedSegment part(double from, double to) {
		double l = first.length();
		if (to <= l)
			return first.part(from, to);
		if (from >= l)
			return second.part(from - l, to - l);
		// A range across the joint keeps both arcs, each cut at the joint.
		return new DoubleSegment(first.part(from, l), second.part(0, to - l));
	}

	@Override
	public void addToPath(Path path, double scale, boolean isStart) {
		first.addToPath(path, scale, isStart);
		// false keeps the second arc from moving the pen, so it continues the first.
		second.addToPath(path, scale, false);
	}
}
