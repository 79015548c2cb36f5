/*
 * Stateless helpers over lists of ShiftedSegment; each builds a fresh list and leaves the input
 * list alone. Offsetting shifts each segment with its own shifted() and then mends the joints
 * between neighbours. Reversing and cutting rely on each segment's reversed() and part().
 */
package com.miremex.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Straight;
import org.eclipse.draw2d.geometry.Vector;

/**
 * New segment lists made from a path's segments: shifted sideways, reversed, cut to a part. The
 * lists returned are new and may be changed by the caller.
 */
public class SegmentOffsetter {

	/**
	 * The path shifted sideways by d (positive toward its normal, see {@link ShiftedSegment}).
	 * Where two straight segments meet at a corner, their shifted lines are joined at their
	 * crossing; any other gap left at a corner is closed with a straight piece.
	 */
	public static List<ShiftedSegment> offsetSegments(List<? extends ShiftedSegment> segments, double d) {
		List<ShiftedSegment> result = new ArrayList<>();
		for (ShiftedSegment s : segments) {
			ShiftedSegment shifted = s.shifted(d);
			// The first segment has no predecessor to join to, so it is added as it was shifted.
			if (!result.isEmpty()) {
				ShiftedSegment previous = result.get(result.size() - 1);
				PrecisionPoint end = previous.getEnd(), start = shifted.getStart();
				// Ends closer than EPSILON count as joined. This holds for segments that meet with
				// a common tangent, and for every joint when d is zero.
				if (end.getDistance(start) > PointGeometry.EPSILON) {
					PrecisionPoint corner = previous instanceof LineSegment && shifted instanceof LineSegment
							? crossing(previous, shifted) : null;
					if (corner != null) {
						// The previous line is replaced by one that runs from its own start to the
						// crossing, and the new line starts there. This trims both lines where
						// their shifted copies overlap at the corner and extends both where they
						// leave a gap.
						result.set(result.size() - 1, new LineSegment(previous.getStart(), corner));
						shifted = new LineSegment(corner, shifted.getEnd());
					} else {
						// For parallel lines or for arcs, a straight bridge from the previous end
						// to the new start keeps the path connected.
						result.add(new LineSegment(end, start));
					}
				}
			}
			result.add(shifted);
		}
		return result;
	}

	/** Where the lines of two straight segments cross, or null when they are parallel. */
	private static PrecisionPoint crossing(ShiftedSegment a, ShiftedSegment b) {
		Vector v = new Straight(a.getStart(), a.getEnd()).getIntersection(new Straight(b.getStart(), b.getEnd()));
		return v == null ? null : new PrecisionPoint(v.x, v.y);
	}

	/** The path travelled from its end to its start. */
	public static List<ShiftedSegment> reverseSegments(List<? extends ShiftedSegment> segments) {
		List<ShiftedSegment> result = new ArrayList<>();
		for (int i = segments.size() - 1; i >= 0; i--)
			result.add(segments.get(i).reversed());
		return result;
	}

	/** The part of the path from the offset start over the given length (both clamped to the path). */
	public static List<ShiftedSegment> cutSegments(List<? extends ShiftedSegment> segments, double start, double length) {
		List<ShiftedSegment> result = new ArrayList<>();
		double end = start + length, before = 0;
		for (ShiftedSegment s : segments) {
			// Example: for lengths 10 and 10, start 5 and length 10 (end 15), the first segment
			// gives part(5, 10). The second, with before 10, gives part(0, 5). Segments wholly
			// outside the range are dropped.
			double l = s.length(), from = Math.max(start - before, 0), to = Math.min(end - before, l);
			// A zero-length segment inside the range has from equal to to, and the test from < to
			// alone would drop it.
			if (from < to || (l == 0 && from <= to))
				result.add(s.part(from, to));
			before += l;
		}
		return result;
	}

	/** A new list with the same segments (segments do not change, so they are shared). */
	public static List<ShiftedSegment> copySegments(List<? extends ShiftedSegment> segments) {
		return new ArrayList<>(segments);
	}
}
