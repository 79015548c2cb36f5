/*
 * Static drawing helpers for draw2d Graphics and SWT paths: arrow heads at the middle of line and
 * arc segments, trigger icons for transitions, polylines with rounded corners, hatching, debug
 * overlays, and float-precise rectangles and lines. The segment arrow methods pass an ArrowStyle
 * down; it first decides whether the segment is long enough and then draws the head through one of
 * the drawArrow overloads. Most drawing methods build a Path with a null device, draw it and
 * dispose it before returning. Many methods change Graphics state (colours, line width, clip,
 * translation) and leave it changed; only paintFigure wraps its work in pushState/popState.
 */
package com.miremex.graphicaleditor;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.markup.AttractorFigure;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.objectmodel.elements.graphical.statechart.TriggerEnum;
import com.miremex.ui.ArcSegment;
import com.miremex.ui.DoubleSegment;
import com.miremex.ui.LineSegment;
import com.miremex.ui.PathPositions;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.ShiftedSegment;

import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;

public class DrawUtilities {

	/**
	 * Strategy for a segment's arrow head: fitsLength decides whether a segment of the given
	 * length gets a head at all, and drawHead draws it at location pointing along dir, sized by
	 * the last argument.
	 */
	interface ArrowStyle {
		void drawHead(Graphics g, Vector dir, PrecisionPoint location,
				double width);

		boolean fitsLength(double length);
	}

	/**
	 * Open two-stroke chevron drawn only on segments longer than 40; its size follows the passed
	 * scale, clamped to the range 1 to 2.
	 */
	private static final ArrowStyle openArrow = new ArrowStyle() {

		@Override
		public void drawHead(Graphics g, Vector dir, PrecisionPoint location,
				double scale) {
			// Example: scale 3 gives k 2, so half-width 6 and length 12; scale 0.5 gives k 1, so
			// half-width 3 and length 6.
			double k = Math.max(Math.min(scale, 2), 1);
			DrawUtilities.drawArrow(g, location, dir, 3 * k, 6 * k, false);
		}

		@Override
		public boolean fitsLength(double length) {
			return length > 40;
		}

	};

	/**
	 * Filled triangle sized linearly by its argument, with no clamp: 2 gives half-width 2 and
	 * length 8; drawn only on segments longer than 15.
	 */
	private static final ArrowStyle filledArrow = new ArrowStyle() {

		@Override
		public void drawHead(Graphics g, Vector dir, PrecisionPoint location,
				double scale) {
			DrawUtilities.drawArrow(g, location, dir, 1 * scale, 4 * scale,
					true);
		}

		@Override
		public boolean fitsLength(double length) {
			return length > 15;
		}
	};

	/**
	 * Draws one-line arrow
	 * 
	 * @param p
	 *            location
	 * @param dir
	 *            direction
	 */
	public static void drawArrow(Graphics g, PrecisionPoint p, Vector dir,
			double baseWidth, double baseSize, boolean fill) {
		// b lies baseSize back from the tip, against dir; left and right lie baseWidth to each
		// side of b along the perpendicular (-dir.y, dir.x). Example: tip (10,0), dir (1,0),
		// baseSize 6, baseWidth 3 gives b (4,0), left (4,3), right (4,-3); sizes also scale with
		// dir's length.
		PrecisionPoint b = new PrecisionPoint(-dir.x * baseSize
				+ p.preciseX(), -dir.y * baseSize + p.preciseY());
		PrecisionPoint top = new PrecisionPoint(p);
		PrecisionPoint left = new PrecisionPoint(-dir.y * baseWidth
				+ b.preciseX(), dir.x * baseWidth + b.preciseY());
		PrecisionPoint right = new PrecisionPoint(dir.y * baseWidth
				+ b.preciseX(), -dir.x * baseWidth + b.preciseY());
		Path path = new Path(null);
		path.moveTo((float) left.preciseX(), (float) left.preciseY());
		path.lineTo((float) top.preciseX(), (float) top.preciseY());
		path.lineTo((float) right.preciseX(), (float) right.preciseY());
		// Only the filled variant is closed into a triangle; otherwise the path stays an open
		// chevron left-tip-right.
		if (fill) {
			path.close();
			g.fillPath(path);
		}
		g.drawPath(path);
		// Disposing releases the native SWT path resource once drawing is done.
		path.dispose();
	}

	/**
	 * Draws two-line arrow
	 * 
	 * @param p
	 *            location
	 * @param dir
	 *            direction
	 */
	public static void drawArrow(Graphics g, PrecisionPoint p, Vector dir,
			double lineSize, double lineInterval, double closeOffset,
			boolean fill, boolean close) {
		// Here distances are measured from the tip along dir, not against it, so dir must point
		// back along the line. Example: lineSize 5, lineInterval 2 and closeOffset 3 put base 2
		// from the tip, end 7 from the tip, and cw and ccw 3 to either side of base.
		PrecisionPoint top = new PrecisionPoint(p);
		Vector orth = dir.getOrthogonalComplement();
		PrecisionPoint end = PointGeometry.offsetAlong(
				new PrecisionPoint(top), dir, lineSize + lineInterval);
		PrecisionPoint base = PointGeometry.offsetAlong(
				new PrecisionPoint(top), dir, lineInterval);
		PrecisionPoint cw = PointGeometry.offsetAlong(
				new PrecisionPoint(base), orth, closeOffset);
		PrecisionPoint ccw = PointGeometry.offsetAlong(
				new PrecisionPoint(base), orth, -closeOffset);
		Path path = new Path(null);
		// Closed form: tip to base, then the four-sided outline base-cw-end-ccw; open form: two
		// strokes from the tip, each running to end and then to one side point.
		if (close) {
			pathMoveTo(path, top);
			pathLineTo(path, base, cw, end, ccw, base);
		} else {
			pathMoveTo(path, top);
			pathLineTo(path, end, cw);
			pathMoveTo(path, top);
			pathLineTo(path, end, ccw);
		}
		if (fill) {
			g.fillPath(path);
		}
		g.drawPath(path);
		path.dispose();
	}

	private static void drawArcArrows(Graphics g, ArcSegment segment,
			double scale, ArrowStyle style, double width) {
		// Arc angles arrive in degrees; the arc length radius times absolute sweep, multiplied by
		// scale, is what fitsLength tests.
		double a0 = Math.toRadians(segment.startAngle);
		double sl = Math.toRadians(segment.sweepAngle);

		if (!style.fitsLength(Math.abs(segment.radius * sl) * scale))
			return;
		double a = a0 + sl / 2;
		// a1 lies just behind the arc's midpoint angle a, by 4/radius radians (about 4 unscaled
		// units of arc length) against the sweep, so prev-to-p approximates the tangent at the
		// midpoint. Example: radius 40 gives a1 = a - 0.1 rad for a positive sweep. Sines are
		// negated because screen y grows downward.
		double a1 = a0 + sl / 2 - Math.signum(sl) * 4d / segment.radius;
		double r = scale * segment.radius;
		double x = scale * segment.centerX;
		double y = scale * segment.centerY;
		PrecisionPoint p = new PrecisionPoint(r * Math.cos(a) + x, -r
				* Math.sin(a) + y);
		PrecisionPoint prev = new PrecisionPoint(r * Math.cos(a1) + x, -r
				* Math.sin(a1) + y);
		Vector dir = PointGeometry.vectorBetween(prev, p);
		style.drawHead(g, dir, p, width);
	}

	public static void drawPathSegmentArrow(Graphics g, ShiftedSegment segment,
			double scale) {
		drawSegmentArrow(g, segment, scale, openArrow);
	}

	private static void drawSegmentArrow(Graphics g, ShiftedSegment segment,
			double scale, ArrowStyle style) {
		// Segments that are neither DoubleSegment nor LineSegment get no arrow; line endpoints are
		// used exactly as the segment holds them.
		if (segment instanceof DoubleSegment) {
			DoubleSegment ds = (DoubleSegment) segment;
			drawArcArrows(g, ds.getFirst(), scale, style, 1);
			drawArcArrows(g, ds.getSecond(), scale, style, 1);
		} else if (segment instanceof LineSegment) {
			LineSegment ln = (LineSegment) segment;
			drawLineSegmentArrow(g, ln.getStart(), ln.getEnd(), scale, style, 1);
		}
	}

	public static void drawLineArrow(Graphics g, PrecisionPoint p1,
			PrecisionPoint p2, double scale) {
		drawLineSegmentArrow(g, p1, p2, scale, openArrow, 1);
	}

	private static void drawLineSegmentArrow(Graphics g, PrecisionPoint p1,
			PrecisionPoint p2, double scale, ArrowStyle style, double width) {
		// The length test uses the distance between the points exactly as passed; the head sits at
		// the midpoint pointing from p1 to p2. Example: (0,0) to (100,0) has length 100, above 40,
		// so an open head is drawn at (50,0) facing (1,0).
		if (!style.fitsLength(p1.getDistance(p2)))
			return;
		Vector dir = PointGeometry.normalize(new Vector(p1, p2));
		PrecisionPoint p = new PrecisionPoint();
		p.setPreciseX(0.5 * (p2.preciseX() - p1.preciseX()) + p1.preciseX());
		p.setPreciseY(0.5 * (p2.preciseY() - p1.preciseY()) + p1.preciseY());
		style.drawHead(g, dir, p, width);
	}

	public static void drawSegmentArrows(Graphics g,
			List<ShiftedSegment> segments, double scale) {
		// The open style receives the scale as its size, so heads grow with zoom until the clamp
		// stops them at twice the base size.
		drawSegmentArrows(g, segments, scale, openArrow, scale);
	}

	public static void drawFilledSegmentArrows(Graphics g,
			List<ShiftedSegment> segments, double scale, double width) {
		drawSegmentArrows(g, segments, scale, filledArrow, width);
	}

	public static void drawSegmentArrows(Graphics g,
			List<ShiftedSegment> segments, double scale, ArrowStyle style,
			double width) {
		// Line endpoints are copied before performScale so the segment's own points stay unscaled;
		// arcs are scaled inside drawArcArrows instead.
		for (ShiftedSegment segment : segments) {
			if (segment instanceof LineSegment) {
				double a = 0;
				double l = 0;
				LineSegment segment2 = (LineSegment) segment;
				PrecisionPoint p1 = new PrecisionPoint(segment2.getStart());
				PrecisionPoint p2 = new PrecisionPoint(segment2.getEnd());
				p1.performScale(scale);
				p2.performScale(scale);
				drawLineSegmentArrow(g, p1, p2, scale, style, width);
			} else if (segment instanceof DoubleSegment) {
				DoubleSegment ds = (DoubleSegment) segment;
				drawArcArrows(g, ds.getFirst(), scale, style, width);
				drawArcArrows(g, ds.getSecond(), scale, style, width);
			}
		}
	}

	// Diagonal hatch lines covering a square area from (x, y); clipping limits them to the shape
	private static void drawHatchLines(Graphics g, double x, double y,
			double x1, double y1) {
		// The line width set here stays in effect after the method returns.
		g.setLineWidth(1);
		int step = 7;
		// Integer division: the larger of width and height becomes a count of 7-pixel steps plus
		// one, covering a square of side step times count. Example: 20 by 10 gives count 3 and
		// size 21.
		int count = (int) Math.floor(Math.max(x1, y1)) / step + 1;
		int size = step * count;
		int left = (int) x;
		int top = (int) y;
		int bottom = left + size;
		// bottom holds the square's far x and right its far y, despite their names.
		int right = top + size;
		for (int i = 1; i <= count; i++) {
			int offset = i * step;
			g.drawLine(left + offset, top, left, top + offset);
			// At i == count the second line would retrace the main diagonal already drawn by the
			// first, so it is skipped; the first line at each offset covers the corner at (left,
			// top), the second the opposite corner.
			if (i != count) {
				g.drawLine(bottom - offset, right, bottom, right - offset);
			}
		}

	}

	public static void fillHatchedPath(Graphics g, Path path) {
		float[] bounds = new float[4];
		// SWT fills bounds as x, y, width, height. Clipping to the path hides the parts of the
		// square hatch that fall outside the shape, and the clip stays set afterwards.
		path.getBounds(bounds);
		g.setClip(path);
		drawHatchLines(g, bounds[0], bounds[1], bounds[2], bounds[3]);
	}

	public static void addMark(Path path, PrecisionPoint p1, PrecisionPoint p2) {
		addMark(path, p1, p2, 3.0);
	}

	public static void addMark(Path path, PrecisionPoint p1, PrecisionPoint p2,
			double size) {
		// The mark is a stroke of length 2*size centred on p1 and aligned with the direction
		// toward p2; p2 only sets that direction.
		Vector dir = PointGeometry.directionVector(p1, p2, 1.0);
		PrecisionPoint m1 = PointGeometry.offsetAlong(new PrecisionPoint(p1),
				dir, size);
		PrecisionPoint m2 = PointGeometry.offsetAlong(new PrecisionPoint(p1),
				dir, -size);
		pathMoveTo(path, m1);
		pathLineTo(path, m2);
	}

	public static void drawTransionIcon(Graphics g, Point center,
			TriggerEnum trigger) {
		g.setLineWidth(1);
		// The translation to center is not undone, so the caller's Graphics stays shifted; each
		// icon is drawn around the origin, and trigger values not handled here draw nothing.
		g.translate(center);
		if (trigger == TriggerEnum.timeout) {
			int s = 6;
			g.fillOval(-s, -s, 2 * s, 2 * s);
			g.drawOval(-s, -s, 2 * s, 2 * s);
			// Clock hands: from just below the top of the circle to the centre, then out to (3,2).
			g.drawPolyline(new int[] { 0, -(s - 1), 0, 0, 3, 2 });
		} else if (trigger == TriggerEnum.message) {
			// Join style is an SWT constant (1 miter, 3 bevel).
			g.setLineJoin(3);
			int w = 6;
			int h = 4;
			Color fc = g.getForegroundColor();
			// The expanded rectangle is filled in the background colour and outlined in white, a
			// border one pixel outside the envelope; the caller's foreground is restored right
			// after.
			g.setForegroundColor(ColorConstants.white);
			Rectangle r = new Rectangle(-w, -h, 2 * w, 2 * h);
			r.expand(1, 1);
			g.fillRectangle(r);
			g.drawRectangle(r);
			g.setForegroundColor(fc);
			PrecisionPoint lt = new PrecisionPoint();
			lt.translate(-w, -h);
			PrecisionPoint rt = new PrecisionPoint();
			rt.translate(w, -h);
			PrecisionPoint lb = new PrecisionPoint();
			lb.translate(-w, h);
			PrecisionPoint rb = new PrecisionPoint();
			rb.translate(w, h);
			PointList rect = new PointList();
			rect.addPoint(lt);
			rect.addPoint(rt);
			rect.addPoint(rb);
			rect.addPoint(lb);
			// Both lt and rt have y = -h, so this point is the middle of the top edge, (0,-4); r1
			// runs from the lower corners up to it, and r2 is the flap from the top corners to the
			// centre.
			PrecisionPoint pointBottom = new PrecisionPoint(
					(lt.preciseX() + rt.preciseX()) / 2,
					(lt.preciseY() + rt.preciseY()) / 2);
			PointList r1 = new PointList();
			r1.addPoint(lb);
			r1.addPoint(pointBottom);
			r1.addPoint(rb);
			PointList r2 = new PointList();
			r2.addPoint(lt);
			r2.addPoint(new PrecisionPoint());
			r2.addPoint(rt);
			// Order matters: body fill, inner lines, flap fill and outline, then the body outline
			// last so the border stays on top.
			g.fillPolygon(rect);
			g.drawPolygon(r1);
			g.fillPolygon(r2);
			g.drawPolygon(r2);
			g.drawPolygon(rect);
		} else if (trigger == TriggerEnum.condition) {
			int s = 6;
			g.setLineJoin(1);
			g.fillOval(-s, -s, 2 * s, 2 * s);
			g.drawOval(-s, -s, 2 * s, 2 * s);
			// A further upward shift by 1.5 centres the glyph: a hook arc from 180 degrees
			// sweeping -225 on a 4 by 3.4 ellipse, then a cubic down to the stem, then a dot.
			g.translate(0, -1.5f);
			Path path = new Path(null);
			float r = 2;
			float rr = (float) (r * Math.sqrt(2) / 2);
			path.addArc(-r, -r, 2 * r, 2 * (r - 0.3f), 180, -225);
			path.cubicTo(0, 2 * rr - 1, 0, rr, 0, 2 * r - 1.5f);
			g.drawPath(path);
			path.dispose();
			Color bc = g.getBackgroundColor();
			// The dot is filled in the foreground colour by swapping it into the background, which
			// is restored afterwards.
			g.setBackgroundColor(g.getForegroundColor());
			g.translate(-0.5f, 2 * r);
			g.fillOval(0, 0, 1, 1);
			g.drawOval(0, 0, 1, 1);
			g.setBackgroundColor(bc);
			path.dispose();
		} else if (trigger == TriggerEnum.rate) {
			g.setLineJoin(1);
			int w = 7;
			int h = 5;
			// The axes are inset by one pixel from the white-outlined box: a vertical and a
			// horizontal stroke, plus a quarter arc from 180 to 270 degrees.
			int x = w - 1;
			int y = h - 1;
			Color fc = g.getForegroundColor();
			g.setForegroundColor(ColorConstants.white);
			g.fillRectangle(-w, -h, 2 * w, 2 * h);
			g.drawRectangle(-w, -h, 2 * w, 2 * h);
			g.setForegroundColor(fc);
			g.drawPolyline(new int[] { -x, -y, -x, y, x, y });
			g.drawArc(-(w - 3), -(h + 5), 2 * (w + 1), 2 * (h + 1), 180, 90);
		} else if (trigger == TriggerEnum.arrival) {
			g.setLineWidth(1);
			g.setLineJoin(3);
			int w = 6;
			int h = 6;
			Color fc = g.getForegroundColor();
			g.setForegroundColor(ColorConstants.white);
			Rectangle r = new Rectangle(-w, -h, 2 * w, 2 * h);
			g.fillRectangle(r);
			g.drawRectangle(r);
			g.setForegroundColor(fc);
			// An 11 by 8 block in the foreground colour, inset one pixel; white 3 by 2 cells are
			// then filled wherever x+y is even, 5 of the 9, and a vertical line runs down the left
			// edge. The background colour is left white on return.
			int rx = -w + 1;
			int ry = -h + 1;
			int rw = 11;
			int rh = 8;
			g.setBackgroundColor(fc);
			g.fillRectangle(rx, ry, rw, rh);
			g.setBackgroundColor(ColorConstants.white);
			int sx = 3;
			int sy = 2;
			for (int x = 0; x < 3; x++) {
				for (int y = 0; y < 3; y++) {
					if ((x + y) % 2 == 0) {
						g.fillRectangle(rx + 1 + x * sx, ry + 1 + y * sy, sx,
								sy);
					}
				}
			}
			g.drawLine(rx, ry, rx, h - 1);
		}
	}

	/**
	 * Builds every point in one array so a single rotation about the origin turns the line and the
	 * head together.
	 */
	public static void drawAttractorArrow(Graphics g, float angle) {
		double d = AttractorFigure.LINE_LENGTH + AttractorFigure.LINE_OFFSET;
		double[] coords = new double[4 + FigureConstants.ATTRACTOR_ARROW.length];

		coords[0] = 0;
		// The line runs straight up from -LINE_OFFSET to -(LINE_OFFSET + LINE_LENGTH), i.e. away
		// from the origin, before rotation.
		coords[1] = -AttractorFigure.LINE_OFFSET;
		coords[2] = 0;
		coords[3] = -AttractorFigure.LINE_OFFSET - AttractorFigure.LINE_LENGTH;

		for (int i = 0; i < FigureConstants.ATTRACTOR_ARROW.length; i++) {
			coords[i + 4] = FigureConstants.ATTRACTOR_ARROW[i];
			// ATTRACTOR_ARROW is read as x,y pairs; each y is shifted up by d so the head sits at
			// the far end of the line.
			if (i % 2 == 1) {
				coords[i + 4] -= d;
			}
		}
		PointGeometry.rotatePoints(coords, angle, 0, 0);
		Path path = new Path(null);
		// draw line
		path.moveTo((float) coords[0], (float) coords[1]);
		path.lineTo((float) coords[2], (float) coords[3]);

		path.moveTo((float) coords[4], (float) coords[5]);
		// Starts at pair 1 because pair 0 was the moveTo; pair j sits at index 2*i + 4, after the
		// four line coordinates.
		for (int i = 1; i < FigureConstants.ATTRACTOR_ARROW.length / 2; i++) {
			int j = 2 * i + 4;
			path.lineTo((float) coords[j], (float) coords[j + 1]);
		}
		g.drawPath(path);
		path.dispose();
	}

	/**
	 * The y difference is negated so angles run counter-clockwise with y pointing down. Example:
	 * p2 ten pixels above p1 gives atan2(10, 0) = pi/2.
	 */
	private static double angleBetween(Point p1, Point p2) {
		return Math.atan2(-p2.preciseY() + p1.preciseY(),
				p2.preciseX() - p1.preciseX());
	}

	/**
	 * Arc centred at p with radius equal to the distance to prev, starting at prev's angle; the
	 * sweep is the negated angle between the two directions when turnSign is positive and 360
	 * minus it otherwise.
	 */
	private static void addCornerArc(Path path, PrecisionPoint prev,
			PrecisionPoint next, PrecisionPoint p) {
		double startAngle = angleBetween(p, prev);
		Vector dir1 = PointGeometry.vectorBetween(p, prev);
		Vector dir2 = PointGeometry.vectorBetween(p, next);
		double d = PointGeometry.turnSign(prev, next, p);
		float angle = (float) PointGeometry.getAngle(dir1, dir2);
		float start = (float) Math.toDegrees(startAngle);
		float sweep = 360 - angle;
		if (d > 0) {
			sweep = -angle;
		}
		double r = prev.getDistance(p);
		float d2 = (float) (2 * r);
		path.addArc((float) (p.preciseX() - r), (float) (p.preciseY() - r), d2,
				d2, start, sweep);
	}

	public static void pathLineTo(Path path, Point p) {
		path.lineTo((float) p.preciseX(), (float) p.preciseY());
	}

	public static void pathLineTo(Path path, Point... points) {
		for (Point point : points) {
			path.lineTo((float) point.preciseX(), (float) point.preciseY());
		}
	}

	public static void pathMoveTo(Path path, Point p) {
		path.moveTo((float) p.preciseX(), (float) p.preciseY());
	}

	/**
	 * Reads points 0 and 1 unconditionally, so the list needs at least two points. Each inner
	 * vertex becomes an arc tangent to both legs, or a sharp corner when straight or nearly folded
	 * back.
	 */
	public static void addSmoothPolyline(Path path, PointList points,
			double radius, boolean closeEnd) {
		PrecisionPoint p = new PrecisionPoint();
		points.getPoint(p, 0);
		pathMoveTo(path, p);
		pathLineTo(path, p);
		if (points.size() == 2) {
			points.getPoint(p, 1);
			pathLineTo(path, p);
			return;
		}

		PrecisionPoint next = new PrecisionPoint();
		PrecisionPoint prev = new PrecisionPoint();
		PrecisionPoint prev2 = new PrecisionPoint();
		PrecisionPoint next2 = new PrecisionPoint();
		PrecisionPoint pCenter = new PrecisionPoint();
		for (int i = 1; i <= points.size() - 2; i++) {
			points.getPoint(p, i);
			points.getPoint(prev, i - 1);
			points.getPoint(next, i + 1);

			double l1 = p.getDistance(prev);
			double l2 = p.getDistance(next);
			Vector dir1 = PointGeometry.vectorBetween(p, prev);
			Vector dir2 = PointGeometry.vectorBetween(p, next);
			// The radius is capped at half of each adjacent leg so neighbouring arcs cannot
			// overlap. Example: legs 10 and 40 with radius 8 give r = 5.
			double r = Math.min(l2 / 2, Math.min(l1 / 2, radius));
			double sign = PointGeometry.turnSign(prev, next, p);
			boolean straight = PointGeometry.isStraight(sign);
			if (straight) {
				pathLineTo(path, p);
			} else {
				// prev2 and next2 are the tangent points, r from the vertex along each leg.
				prev2.setPreciseLocation(p).translate(dir1.x * r, dir1.y * r);
				next2.setPreciseLocation(p).translate(dir2.x * r, dir2.y * r);

				// cosA is the cosine of the corner angle; the circle centre lies r / cos(a/2) from
				// the vertex along the bisector dir1 + dir2. Example: a right angle with r 5 gives
				// l of about 7.07.
				double cosA = PointGeometry.dotProduct(next, prev, p)
						/ (l1 * l2);
				double a = Math.acos(cosA);
				double l = r / Math.cos(a * 0.5);
				// As the corner opens toward 180 degrees, cos(a/2) tends to zero and the centre
				// runs off. Example: a = 179 degrees and r = 5 give l of about 573, so the vertex
				// is drawn sharp instead.
				if (l < 500) {
					Vector normal = PointGeometry.normalize(dir1
							.getAdded(dir2));
					pCenter.setPreciseLocation(p).translate(l * normal.x,
							l * normal.y);

					addCornerArc(path, prev2, next2, pCenter);
				} else {
					pathLineTo(path, p);
				}
			}
			// On the last inner vertex the final point is also appended; closeEnd pulls it back by
			// r along the last leg. next is a local copy, so the list is unchanged.
			if (i == points.size() - 2) {
				if (closeEnd) {
					next.translate(-dir2.x * r, -dir2.y * r);
				}
				pathLineTo(path, next);
			}

		}
	}

	/**
	 * Only the first segment receives isStart true; every segment adds itself at the given scale,
	 * in list order.
	 */
	public static void addSegmentsToPath(Path path,
			List<ShiftedSegment> segments, double scale) {
		for (int i = 0; i < segments.size(); i++) {
			boolean isStart = i == 0;
			ShiftedSegment segment = segments.get(i);
			segment.addToPath(path, scale, isStart);
		}
	}

	/**
	 * Only DoubleSegments are marked: green lines join each arc's ends to its mid point, blue
	 * circles mark the first arc, red circles the second arc and both mid points. The larger
	 * circles (radius 3) mark the start points. The last colour stays set.
	 */
	public static void drawDebugSegmentInfo(Graphics g,
			List<ShiftedSegment> segments) {
		g.setLineWidth(1);

		for (ShiftedSegment segment : segments) {
			if (segment instanceof DoubleSegment) {
				DoubleSegment ds = (DoubleSegment) segment;
				PrecisionPoint firstStart = ds.getFirst().getStart();
				PrecisionPoint firstEnd = ds.getFirst().getEnd();
				PrecisionPoint firstMid = ds.getFirst().getMid();
				PrecisionPoint secondStart = ds.getSecond().getStart();
				PrecisionPoint secondEnd = ds.getSecond().getEnd();
				PrecisionPoint secondMid = ds.getSecond().getMid();

				g.setForegroundColor(ColorConstants.green);

				g.drawLine(firstStart, firstMid);
				g.drawLine(firstEnd, firstMid);
				g.drawLine(secondStart, secondMid);
				g.drawLine(secondEnd, secondMid);

				g.setForegroundColor(ColorConstants.blue);

				drawOval(g, firstStart, 3.0);
				drawOval(g, firstEnd, 1);

				g.setForegroundColor(ColorConstants.red);

				drawOval(g, secondStart, 3.0);
				drawOval(g, secondEnd, 1);

				drawOval(g, firstMid, 1.0);
				drawOval(g, secondMid, 1.0);

			}

		}
	}

	/**
	 * A full 360-degree arc inside the square of side 2*radius centred on p.
	 */
	public static void addOval(Path path, PrecisionPoint p, double radius) {
		float d = (float) (2 * radius);
		path.addArc((float) (p.preciseX() - d / 2),
				(float) (p.preciseY() - d / 2), d, d, 0, 360);
	}

	public static void drawOval(Graphics g, PrecisionPoint p, double radius) {
		Path path = new Path(null);
		addOval(path, p, radius);
		g.drawPath(path);
		path.dispose();

	}

	/**
	 * Samples the path every 10 units from 0 up to its length inclusive; every 50th unit gets a
	 * filled square and its distance as text, the rest a small oval. Example: length 120 gives 13
	 * marks, labelled at 0, 50 and 100.
	 */
	public static void drawDebugMarks(Graphics graphics,
			List<ShiftedSegment> segments) {
		graphics.setLineWidth(1);
		graphics.setForegroundColor(ColorConstants.white);
		graphics.setBackgroundColor(ColorConstants.white);

		double length = PathPositions.getLength(segments);
		int step = 10;
		PrecisionPoint p = new PrecisionPoint();
		for (int i = 0; i <= length; i += step) {
			PathPositions.pointAt(segments, p, i);
			if (i % 50 == 0) {
				int d = 1;
				Rectangle r = new Rectangle(p.x - d, p.y - d, 2 * d, 2 * d);
				graphics.drawRectangle(r);
				graphics.fillRectangle(r);
				graphics.drawText(i + "", p);
			} else {
				int d = 1;
				Rectangle r = new Rectangle(p.x - d, p.y - d, 2 * d, 2 * d);
				graphics.drawOval(r);
			}
		}

	}

	public static void translateGraphics(Graphics g, PrecisionPoint p,
			double scale) {
		// The offset is multiplied by scale so it matches figures drawn at that zoom; the float
		// translate overload keeps sub-pixel precision.
		g.translate((float) (p.preciseX() * scale),
				(float) (p.preciseY() * scale));
	}

	public static void translateGraphics(Graphics g,
			AbstractGraphicalEditable<? extends AbstractGraphicalElement> el,
			double scale) {
		g.translate((float) (el.getX() * scale), (float) (el.getY() * scale));
	}

	public static void translateGraphics(Graphics g,
			AbstractGraphicalElement el, double scale) {
		g.translate((float) (el.getX() * scale), (float) (el.getY() * scale));
	}

	public static void rotateGraphics(Graphics g, float angle) {
		// A zero angle skips rotation; any other angle goes through Utilities.getFixed45Angle
		// before rotating.
		if (angle == 0) {
			return;
		}
		g.rotate(Utilities.getFixed45Angle(angle));
	}

	public static void paintFigure(Graphics g, AbstractModelElement me) {
		// Paints nothing when the element has no viewer; the instanceof check also rules out a
		// null figure.
		FigureCanvasViewer cv = ConnectionHelper.getViewer(me);
		if (cv == null) {
			return;
		}
		AbstractFigure f = cv.getFigureManager().getFigureByModelElement(me);
		if (f instanceof AbstractFigure) {
			AbstractFigure af = f;
			// The push/pop pair keeps the figure's own state changes from reaching the caller.
			g.pushState();
			af.paint(g);
			g.popState();
		}
	}

	/**
	 * A rectangle in float coordinates: filled with fillColor, then outlined with lineColor (either
	 * may be null for none) in the given line attributes, style and width (null/0: as they are).
	 */
	public static void drawRectangle(Graphics g, float x, float y, float width, float height, Color lineColor,
			Color fillColor, LineAttributes attributes, EnumLineStyle style, float lineWidth) {
		// Both fill and stroke use one path; the background colour stays set to fillColor
		// afterwards.
		Path path = new Path(null);
		path.addRectangle(x, y, width, height);
		if (fillColor != null) {
			g.setBackgroundColor(fillColor);
			g.fillPath(path);
		}
		if (lineColor != null) {
			strokePath(g, path, lineColor, attributes, style, lineWidth);
		}
		path.dispose();
	}

	/**
	 * A line in float coordinates in the given colour (null: the current one), line attributes,
	 * style and width (null/0: as they are).
	 */
	public static void drawLine(Graphics g, float x1, float y1, float x2, float y2, Color color,
			LineAttributes attributes, EnumLineStyle style, float lineWidth) {
		Path path = new Path(null);
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		strokePath(g, path, color, attributes, style, lineWidth);
		path.dispose();
	}

	/**
	 * Attributes are applied before the width, so a positive lineWidth overrides the width they
	 * carry; the style gets the same lineWidth, even 0. Only the style is undone after drawing,
	 * while colour, attributes and width stay set.
	 */
	private static void strokePath(Graphics g, Path path, Color color, LineAttributes attributes, EnumLineStyle style,
			float lineWidth) {
		if (color != null) {
			g.setForegroundColor(color);
		}
		if (attributes != null) {
			g.setLineAttributes(attributes);
		}
		if (lineWidth > 0) {
			g.setLineWidthFloat(lineWidth);
		}
		if (style != null) {
			Utilities.applyLineStyle(g, style, lineWidth);
		}
		g.drawPath(path);
		if (style != null) {
			Utilities.dropLineStyle(g);
		}
	}
}
