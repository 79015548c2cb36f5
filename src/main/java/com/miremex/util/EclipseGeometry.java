/*
 * Converts points, point lists and rectangles between draw2d and the object model in both
 * directions. Each conversion checks the runtime type, so a precise value on either side stays
 * precise and an integer one stays integer. Overloads that take a target write into a caller-owned
 * object and return it, which lets loops reuse one instance instead of allocating per point.
 * getPoint chains a list read into a model scratch point with the conversion into draw2d.
 */
package com.miremex.util;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.elements.geometry.GRectangle;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;

/**
 * The bridge between draw2d's geometry (editor) and the object model's (G* classes): conversions
 * in both directions, keeping double precision where both sides have it. "from" gives draw2d's
 * form, "to" the model's.
 */
public class EclipseGeometry {
	public static PrecisionPoint newEPrecisionPoint() {
		return new PrecisionPoint();
	}

	public static GPrecisionPoint newOMPrecisionPoint() {
		return new GPrecisionPoint();
	}

	/** The model point as a new precise draw2d point. */
	public static PrecisionPoint fromPoint(OMPoint p) {
		return new PrecisionPoint(p.preciseX(), p.preciseY());
	}

	/** Writes the model point into the draw2d point (exactly, if it is precise) and returns it. */
	public static <P extends Point> P fromPoint(P target, OMPoint p) {
		// A precise target keeps the doubles; an integer target must be rounded below.
		if (target instanceof PrecisionPoint precise) {
			precise.setPreciseLocation(p.preciseX(), p.preciseY());
		} else {
			// Floors after adding 1e-9, so a coordinate that is a hair under an integer from
			// floating-point error, such as 2.9999999999, becomes 3, while 2.5 still gives 2 and
			// -0.5 gives -1.
			target.setLocation((int) Math.floor(p.preciseX() + 1e-9), (int) Math.floor(p.preciseY() + 1e-9));
		}
		return target;
	}

	/** The draw2d point as a new model point (precise for a precise point). */
	public static GPoint toPoint(Point p) {
		return p instanceof PrecisionPoint precise ? new GPrecisionPoint(precise.preciseX(), precise.preciseY())
				: new GPoint(p.x, p.y);
	}

	/** Writes the draw2d point into the model point and returns it. */
	public static <P extends OMPoint> P toPoint(P target, Point p) {
		// Precise points give their doubles; integer points widen their int coordinates to double.
		double x = p instanceof PrecisionPoint precise ? precise.preciseX() : p.x;
		double y = p instanceof PrecisionPoint precise ? precise.preciseY() : p.y;
		if (target instanceof GPoint g) {
			g.setPreciseLocation(x, y);
		} else if (target instanceof com.miremex.objectmodel.elements.geometry.OMPoint2D p2) {
			p2.setX(x);
			p2.setY(y);
		}
		return target;
	}

	/** A precise draw2d point at (x, y). */
	public static PrecisionPoint toPoint(double x, double y) {
		return new PrecisionPoint(x, y);
	}

	/** Reads point index of the list into the model point and then into the draw2d point. */
	public static PrecisionPoint getPoint(PrecisionPoint target, GPrecisionPoint temp, OMPointList<?> list, int index) {
		// temp is scratch space that this call overwrites; passing the same temp and target on
		// each call of a loop avoids creating two objects per point.
		list.get(temp, index);
		return fromPoint(target, temp);
	}

	/** The model list as a new precise draw2d list. */
	public static EclipsePrecisionPointList fromPointList(OMPointList<?> list) {
		EclipsePrecisionPointList result = new EclipsePrecisionPointList();
		for (OMPoint p : list) {
			result.addPoint(p.preciseX(), p.preciseY());
		}
		return result;
	}

	/** The draw2d list as a new model list (precise for a precise list). */
	@SuppressWarnings("rawtypes")
	public static GPointList toPointList(PointList list) {
		// Overloads are chosen at compile time, so a precise list held as a plain PointList would
		// lose its doubles without this runtime check.
		if (list instanceof EclipsePrecisionPointList precise) {
			return toPointList(precise);
		}
		// The int array holds x and y alternately, as toIntArray gives them.
		return new GPointList<>(list.toIntArray());
	}

	/** The precise draw2d list as a new precise model list. */
	public static GPrecisionPointList<GPrecisionPoint> toPointList(EclipsePrecisionPointList list) {
		GPrecisionPointList<GPrecisionPoint> result = new GPrecisionPointList<>();
		double[] xy = list.toDoubleArray();
		// Reads x and y pairs from the flat array; i + 1 < length stops before an unpaired
		// trailing value.
		for (int i = 0; i + 1 < xy.length; i += 2) {
			result.addPoint(xy[i], xy[i + 1]);
		}
		return result;
	}

	/** The model rectangle as a new draw2d one (precise for a precise one). */
	public static Rectangle fromRectangle(GRectangle r) {
		// Same type test as in toRectangle, run the other way: only GPrecisionRectangle keeps
		// doubles.
		return r instanceof GPrecisionRectangle p
				? new PrecisionRectangle(p.preciseX(), p.preciseY(), p.preciseWidth(), p.preciseHeight())
				: new Rectangle(r.x, r.y, r.width, r.height);
	}

	/** The draw2d rectangle as a new model one (precise for a precise one). */
	public static GRectangle toRectangle(Rectangle r) {
		return r instanceof PrecisionRectangle p
				? new GPrecisionRectangle(p.preciseX(), p.preciseY(), p.preciseWidth(), p.preciseHeight())
				: new GRectangle(r.x, r.y, r.width, r.height);
	}
}
