/*
 * Static plane geometry on draw2d points, vectors and point lists, plus helpers that read or move
 * the positions of model elements. Most methods are built from a small core. isZero and isAbsBelow
 * give the tolerance tests, crossProduct and dotProduct measure about a shared third point,
 * getDirection gives unit vectors, and moveAlong shifts a point along a vector. Higher routines
 * such as nearestSegmentDistance, the circle intersections and the polyline walkers combine these,
 * and usually write their answer into an output point the caller passes in. polylineLength,
 * findPointAtOffset and getPolylineOffset share two static scratch points, so they must not run on
 * several threads at once. Many methods change their arguments in place, among them
 * normalizeInPlace, scale, moveAlong, translatePoints and rotatePoint.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.markup.Storage;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.IResizable;
import com.miremex.objectmodel.elements.graphical.IRotatable;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.util.EclipseGeometry;
import com.miremex.util.EclipsePrecisionPointList;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Straight;
import org.eclipse.draw2d.geometry.Vector;

/**
 * Plane geometry on draw2d points and vectors, and on the positions of model elements: rotations,
 * projections onto segments, distances, collinearity, positions along polylines. Angles are in
 * degrees unless a name says otherwise; rotations and angles turn from the x axis toward the y
 * axis. Tolerance tests use {@link #EPSILON}.
 */
public class PointGeometry {

    /**
     * An absolute tolerance that does not scale with the size of the inputs, so for large
     * coordinates it is relatively tighter. Example: 1e-7 counts as zero, 2e-6 does not.
     */
    public static final double EPSILON = 1E-6;
    public static final double TWO_PI = 2 * Math.PI;

    /** {@link PrecisionPoint} equal to origin */
    public static final PrecisionPoint ORIGIN = new PrecisionPoint(0, 0);

    /**
     * The tolerance segmentsIntersect passes to the side tests. A cross product divided by both
     * vector lengths below this value means the two directions are within about one degree of
     * being parallel or anti-parallel.
     */
    public static final double SIN_ONE_DEGREE = Math.sin(Math.toRadians(1));
    
    /** Vector of length 1 along X axis */
    public static final Vector BASE_DIRECTION = new Vector(1, 0);
    

    public static final int[] PAIR_INDICES = {1, 2};

    public static final int DEFAULT_COUNT = 5;

    /**
     * Shared by getPolylineLength, findPointAtOffset and getPolylineOffset and overwritten on
     * every call. No result may be kept in them across calls.
     */
    private static PrecisionPoint scratchPointA = new PrecisionPoint();
    /**
     * Used together with scratchPointA, which holds the start vertex of the current segment while
     * this one holds its end vertex.
     */
    private static PrecisionPoint scratchPointB = new PrecisionPoint();

    /**
     * Rotates every x, y pair in place about (offsetX, offsetY). Each pair is turned into polar
     * form relative to that centre, the angle is added, and the pair is turned back. Example:
     * (1,0) about the origin by 90 gives about (0,1), with a tiny rounding error left in x.
     */
    public static void rotatePoints(double[] points, float angle, double offsetX, double offsetY) {
        // A zero angle leaves the values bit-exact. Pairs are read as x, y, so the array length
        // must be even. The angle is in degrees.
        if (angle != 0.0f) {
            for (int i = 0; i < points.length; i += 2) {
                double xx = points[i] - offsetX;
                double yy = points[i + 1] - offsetY;

                // atan2 gives radians in (-pi, pi]. A point at the centre gives atan2(0,0) = 0 and
                // r = 0, so it stays on the centre.
                double curAngle = Math.atan2(yy, xx) + Math.toRadians(angle);//get angle of point
                double r = Math.sqrt(xx * xx + yy * yy);

                xx = r * Math.cos(curAngle);
                yy = r * Math.sin(curAngle);

                points[i] = xx + offsetX;
                points[i + 1] = yy + offsetY;
            }
        }
    }

    /**
     * The result is always a multiple of 10 whose magnitude is no larger than that of value.
     */
    public static int snap(int value) {
        // Integer division truncates toward zero. Example: 47 gives 40 and -15 gives -10.
        return value / 10 * 10;
    }

    /**
     * The distance must be strictly below maxDistance. With maxDistance 0, even coincident points
     * return false.
     */
    public static boolean isNear(Point p1, Point p2, double maxDistance) {
        double diff = p1.getDistance(p2);
        return isAbsBelow(diff, maxDistance);
    }

    /**
     * The relation is not transitive: a may match b and b may match c while a and c differ by more
     * than EPSILON.
     */
    public static boolean approxEquals(double a, double b) {
        return isZero(Math.abs(a - b));
    }

    /**
     * The test is strict: a difference exactly equal to tolerance returns false.
     */
    public static boolean isWithinTolerance(double a, double b, double tolerance) {
        return isAbsBelow(a - b, tolerance);
    }

    public static boolean isGreater(double a, double b) {
        // Differences within EPSILON count as equal. Example: isGreater(1.0000001, 1) is
        // false.
        if(isZero(Math.abs(a - b)))
            return false;

        return a > b;
    }

    /**
     * Unlike isGreater, a near-equal pair returns true. Example: isGreaterOrEqual(0.9999999, 1) is
     * true.
     */
    public static boolean isGreaterOrEqual(double a, double b) {
        if(isZero(Math.abs(a - b)))
            return true;

        return a > b;
    }

    /** Check if absolute value of a numeric parameter is below {@link #EPSILON} i.e. is zero */
    public static boolean isZero(double a) {
        if(Math.abs(a) < EPSILON)
            return true;

        return false;
    }

    /**
     * Returns the sign of a double compared to zero. -1.0 is negative, 1.0 is positive, and
     * 0.0 equals 0.0 or -0.0 (or falls below zero compared to {@link #EPSILON}).
     */
    public static double sign(double val) {
        // Values within EPSILON of zero count as zero. Example: 1e-7 gives 0.0.
        return isZero(val) ? 0.0 : Math.signum(val);
    }

    /** Check if absolute value of a numeric parameter is below a tolerance */
    public static boolean isAbsBelow(double a, double eps) {
        // A tolerance of zero or below never returns true, and neither does a NaN value.
        if(Math.abs(a) < eps)
            return true;

        return false;
    }
    
    /**
     * The first side test compares the directions from a1 toward a2 and toward b1. The second
     * compares the directions from b1 toward b2 and toward a1.
     */
    public static boolean segmentsIntersect(PrecisionPoint a1, PrecisionPoint a2, PrecisionPoint b1, PrecisionPoint b2) {
        // With SIN_ONE_DEGREE as tolerance, each side test passes only for directions within about
        // one degree of each other. The dot product then decides same or opposite.
        if((isSameSideOf(a2, b1, a1, SIN_ONE_DEGREE) && isSameSideOf(b2, a1, b1, SIN_ONE_DEGREE)) 
            || (isOppositeSideOf(a2, b1, a1, SIN_ONE_DEGREE) && isOppositeSideOf(b2, a1, b1, SIN_ONE_DEGREE)))
            return true;
        
        return false;
    }

    /** Check if directions from p3 to p1 and from p3 to p2 nearly coincide. Accounts for calculation errors
     * @param eps Tolerance for the sine of the angle between the two directions */
    private static boolean isSameSideOf(Point p1, Point p2, Point p3, double eps) {
        return isSideWithTolerance(p1, p2, p3, false, eps);
    }

    /**
     * Same as isSameSideOf but asks whether the two directions from p3 point nearly opposite ways.
     */
    private static boolean isOppositeSideOf(Point p1, Point p2, Point p3, double eps) {
        return isSideWithTolerance(p1, p2, p3, true, eps);
    }

    private static boolean isSideWithTolerance(Point p1, Point p2, Point p3, boolean opposite, double eps) {
        // The two lengths scale the tolerance, so the test bounds the sine of the angle and not
        // the raw cross product, which grows with length. Example: d1 = d2 = 10 with eps = sin 1
        // degree allows |c| up to about 1.745.
        double d1 = p1.getDistance(p3);
        double d2 = p2.getDistance(p3);
        double c = crossProduct(p1, p2, p3);

        // The cross product equals d1 * d2 times the sine of the angle at p3. The test therefore
        // passes only when that angle's sine is within eps, or the product is below EPSILON for
        // very short vectors.
        if(!isZero(c) && !isAbsBelow(c, d1 * d2 * eps))
            return false;

        double s = dotProduct(p1, p2, p3);
        // isGreaterOrEqual(0, s) accepts s up to EPSILON above zero, so perpendicular directions
        // count for both sides.
        return opposite ? isGreaterOrEqual(0, s) : isGreaterOrEqual(s, 0);
    }

    /** Check if p1, p2 and p3 are collinear and p1 and p2 lie on the same side of p3. Accounts for calculation errors */
    public static boolean isOnSegment(Point p1, Point p2, Point p3) {
        // The tolerance applies to the raw cross product, so longer vectors are allowed a smaller
        // angle. Example: p3 (0,0) with p1 (2,0), p2 (5,0) gives c = 0 and s = 10, so true. With
        // p1 at (-2,0), s = -10 and the result is false. p1 equal to p3 gives c = s = 0, so true.
        double c = crossProduct(p1, p2, p3);

        if(isZero(c)) {
            double s = dotProduct(p1, p2, p3);

            return isGreaterOrEqual(s, 0);
        }

        return false;
    }

    /** cross product of (p1p3) and (p2p3) */
    public static double crossProduct(Point p1, Point p2, Point p3) {
        // The z component of (p1 - p3) x (p2 - p3). It is positive when turning from the first
        // vector to the second goes from the x axis toward the y axis, the same sense as the
        // rotations here. Example: p1 (1,0), p2 (0,1), p3 at the origin gives 1.
        return (p1.preciseX() - p3.preciseX()) * (p2.preciseY() - p3.preciseY()) -
                (p2.preciseX() - p3.preciseX()) * (p1.preciseY() - p3.preciseY());
    }


    /** dot product of (p1p3) and (p2p3) */
    public static double dotProduct(Point p1, Point p2, Point p3) {
        // Example: with p3 at the origin, p1 (1,0) and p2 (0,1) give 0 for perpendicular vectors,
        // while p1 (1,0) and p2 (2,0) give 2.
        return (p1.preciseX() - p3.preciseX()) * (p2.preciseX() - p3.preciseX()) +
                (p1.preciseY() - p3.preciseY()) * (p2.preciseY() - p3.preciseY());
    }

    /**
     * The outline is relative to the element. Its position is never added, so the first corner is
     * always (0,0).
     */
    public static PointList getOutline(OMAbstractModelElement e) {
        // Elements that are not resizable yield four points at the origin.
        double w = 0.0;
        double h = 0.0;
        float rotation = 0.0f;
        // An element can be resizable without being rotatable. It then gets an axis-aligned
        // rectangle.
        if (e instanceof IResizable) {
            w = ((IResizable) e).getWidth();
            h = ((IResizable) e).getHeight();
        }
        if (e instanceof IRotatable) {
            rotation = ((IRotatable) e).getRotation();
        }

        return createRotatedRectangle(w, h, rotation);
    }
    
    public static PointList createRotatedRectangle(double w, double h, float rotation) {
        PointList rectangle = new PointList();
        double[] pointArray = rectanglePoints(w, h);
        // Rotation is about the first corner (0,0), not the center. Corners are ordered (0,0),
        // (w,0), (w,h), (0,h).
        rotatePoints(pointArray, rotation, 0, 0);
        // Each value pair becomes a PrecisionPoint, so the list keeps fractional coordinates after
        // rotation. Example: w 10, h 4, rotation 90 gives about (0,0), (0,10), (-4,10), (-4,0).
        for (int i = 0; i < pointArray.length / 2; i++) {
            rectangle.addPoint(new PrecisionPoint(pointArray[2 * i], pointArray[2 * i + 1]));
        }
        return rectangle;
    }
    
    /**
     * Flat x, y pairs in the layout rotatePoints reads. A negative w or h mirrors the rectangle
     * across an axis; it does not fail.
     */
    public static double[] rectanglePoints(double w, double h) {
        double[] points = new double[8];
        points[0] = 0.0;
        points[1] = 0.0;
        points[2] = w;
        points[3] = 0.0;
        points[4] = w;
        points[5] = h;
        points[6] = 0.0;
        points[7] = h;
        return points;
    }

    public static double distanceToLine(PrecisionPoint p,                      PrecisionPoint lp1, PrecisionPoint lp2 )
    {
        double mindistance = 0;
        Vector a = new Vector( p,lp1 );
        Vector b = new Vector( p,lp2 );
        double d = a.getLength();
        double s = a.getDotProduct( b ) / d;
        if( s <= 0 )
        {
            mindistance = p.getDistance( lp2 );
        }
        else if( s >= d)
        {
            mindistance = lp1.getDistance( lp2 );
        }
        else
        {
            d = a.getCrossProduct( b ) / d;
            mindistance = Math.abs( d );
        }
        return mindistance;
    }

    /**
     * Changes the list in place, dropping each point that lies within 0.5 of the point after it.
     * Example: (0,0), (0.3,0), (10,0) becomes (0.3,0), (10,0). A single point is compared with
     * itself and is removed, while an empty list skips the loop and never reaches the modulo.
     */
    public static void simplify(PointList points) {
        PointList newPoints = new PointList();

        PrecisionPoint pp1 = new PrecisionPoint();
        PrecisionPoint pp2 = new PrecisionPoint();
        int pointsSize = points.size();
        for (int i = 0; i < pointsSize; i++) {
            points.getPoint(pp1, i);
            // The index wraps to 0, so the list is treated as closed and the last point is
            // compared with the first. A list whose points all lie within 0.5 of each other ends
            // up empty.
            points.getPoint(pp2, (i + 1) % pointsSize);
            double distance = pp1.getDistance(pp2);
            if (distance > 0.5) {
                // pp1 is reused every iteration. This relies on PointList storing the coordinates,
                // not the object.
                newPoints.addPoint(pp1);
            }

        }

        // The list is rewritten only when a point was dropped. Otherwise it is left as it was.
        if (points.size() != newPoints.size()) {
            points.removeAllPoints();
            points.addAll(newPoints);
        }
    }
    
    /**
     * Returns a new unit vector from p1 to p2, or the zero vector when they coincide within
     * EPSILON. Example: (0,0) to (3,4) gives (0.6,0.8).
     */
    public static Vector getDirection(Point p1, Point p2) {
        return normalizeInPlace(new Vector(p2.preciseX() - p1.preciseX(), p2.preciseY() - p1.preciseY()));
    }

    /**
     * draw2d's getDivided returns a new Vector, so unlike normalizeInPlace this leaves v as it
     * was.
     */
    public static Vector normalize(Vector v) {
        double l = v.getLength();

        if(!isZero(l))
            return v.getDivided(l);

        return new Vector(0, 0);
    }

    /** Normalizes the vector in place; if its length is zero, it becomes a zero vector */
    public static Vector normalizeInPlace(Vector v) {
        double l = v.getLength();

        if(!isZero(l)) {
            // Changes the argument. directionVector passes a fresh Vector for that reason.
            v.x /= l;
            v.y /= l;
        } else {
            v.x = 0;
            v.y = 0;
        }

        return v;
    }
    
    /** Calculate a vector of given length perpendicular to the line between p1 and p2. */
    public static Vector getNormal(Point p1, Point p2, double length) {
        // (dx, dy) turned to (-dy, dx). Example: p1 (0,0), p2 (0,2), length 3 gives (-3,0).
        double vx = -(p2.preciseY() - p1.preciseY()), vy = p2.preciseX() - p1.preciseX();
        double l = Math.sqrt(vx * vx + vy * vy);

        // For coincident points, length is ignored and the zero vector comes back.
        if(!isZero(l)) {
            vx /= l;
            vy /= l;
        } else {
            vx = vy = 0;
        }

        return new Vector(vx * length, vy * length);
    }

    /** Multiplies x and y components by the same number */
    public static Vector scale(Vector v, double k) {
        // Changes v itself and returns the same object, so a vector a caller still holds changes
        // too. setMagnitude depends on this.
        v.x *= k;
        v.y *= k;
        return v;
    }

    /**
     * Writes the nearest point of the closed segment into result and discards the distance. target
     * is not changed.
     */
    public static void projectOntoSegment(PrecisionPoint target, PrecisionPoint result, PrecisionPoint s1, PrecisionPoint s2) {
        nearestSegmentDistance(target, result, s1, s2, true);
    }

    /** Find a distance from target point to a segment or, if you will, an infinite line
     * @param limitToSegment if true, result point will be limited to segment boundaries, by s1 and s2. If false,
     *           it can be outside segment, on entire infinite line
     * @param result is an output parameter, this is where the result of calculations is placed */
    public static double nearestSegmentDistance(PrecisionPoint target, PrecisionPoint result,
            PrecisionPoint s1, PrecisionPoint s2, boolean limitToSegment) {
        double d = s1.getDistance(s2);
        double distance = 0;

        // A zero-length segment has no direction, so the answer is s1 itself. Example: s1 (0,0),
        // s2 (10,0), target (15,3) projects to (15,0), is clamped to (10,0), and the distance is
        // about 5.83.
        if(isZero(d)) {
            result.setPreciseLocation(s1);
            return result.getDistance(target);
        }

        Vector l = getDirection(s1, s2);
        // The signed length of the projection of s1->target on the unit direction. It is negative
        // when target lies behind s1.
        double prod12d = l.getDotProduct(new Vector(s1, target));

        // The copy is needed because moveAlong changes its first argument; passing s1 itself would
        // move the caller's segment end.
        PrecisionPoint projection = moveAlong(new PrecisionPoint(s1), l, prod12d);

        if(limitToSegment) {
            // Positive means the projection lies on s2's side of s1. It is clamped to s2 only if
            // it also passes beyond the segment length; otherwise it is clamped to s1.
            double prod1 = PointGeometry.dotProduct(projection, s2, s1);

            if(prod1 > 0.0) {
                double projection2start = projection.getDistance(s1);

                if(projection2start > d)
                    projection.setPreciseLocation(s2);
            } else {
                projection.setPreciseLocation(s1);
            }
        }

        result.setPreciseLocation(projection);
        distance = result.getDistance(target);
        return distance;
    }

    public static void translateByElementPositionScaled(PrecisionPoint p, OMAbstractGraphicalElement el, double k) {
        PrecisionPoint anchorPoint = getLocation(el);
        // p ends up at distance k from the element position, in p's direction. Example: position
        // (0,0), p (3,4), k = 10 gives (6,8). If p equals the position, it collapses onto it.
        Vector v = getDirection(anchorPoint, p);
        p.setPreciseLocation(anchorPoint.preciseX() + k * v.x, anchorPoint.preciseY() + k * v.y);
    }
    
    /**
     * One factory shared by every toPolygon call.
     */
    private static final GeometryFactory geometryFactory = new GeometryFactory();

    /**
     * Both polygons are built from each list's whole-number Point.x and Point.y fields, so
     * fractional parts of precise points play no part.
     */
    public static boolean polygonsOverlap(PointList points, PointList otherPoints) {
        Polygon polygonA = toPolygon(points);
        Polygon polygonB = toPolygon(otherPoints);
        // The area must exceed EPSILON, so polygons that only share an edge or a corner do not
        // overlap.
        return polygonA.intersection(polygonB).getArea() > EPSILON;
    }

    private static Polygon toPolygon(PointList pointList) {
        // JTS needs a closed ring, so the first coordinate is repeated at the end. Fewer than
        // three points gives a ring JTS rejects.
        Coordinate[] cords = new Coordinate[pointList.size() + 1];
        for (int i = 0; i < pointList.size(); i++) {
            Point point = pointList.getPoint(i);
            cords[i] = new Coordinate(point.x, point.y);
        }
        cords[pointList.size()] = cords[0];
        return geometryFactory.createPolygon(cords);
    }

    /** Calculate points of intersection of a circle and the infinite line through lineStart and lineEnd
     * @param intersection1 is an output parameter, this is where the result of calculations is placed
     * @return number of intersection points */
    public static int circleLineIntersections(PrecisionPoint intersection1, PrecisionPoint intersection2, PrecisionPoint circleCenter, double radius,
                                               PrecisionPoint lineStart, PrecisionPoint lineEnd) {
        // The point of the line nearest the centre is the midpoint of the chord, and the two hits
        // lie a = sqrt(r^2 - d^2) either way along the line. Example: centre (0,0), r 5, line from
        // (-10,3) to (10,3) gives nearest (0,3) and a = 4. The first point is (-4,3), the second
        // (4,3), and the result is 2.
        PrecisionPoint nearestPointOnLine = new PrecisionPoint();
        
        double distanceToLine = nearestSegmentDistance(circleCenter, nearestPointOnLine, lineStart, lineEnd, false);
        
        // When the result is 0, both output points are left untouched. If lineStart equals
        // lineEnd, the distance is measured to lineStart and the zero direction leaves both
        // outputs there.
        if(isGreaterOrEqual(radius, distanceToLine)) {
            Vector direction = getDirection(lineStart, lineEnd);
            // radius may be slightly less than the distance within tolerance
            double a = Math.sqrt(Math.max(0.0, radius * radius - distanceToLine * distanceToLine));

            intersection1.setLocation(nearestPointOnLine);
            intersection2.setLocation(nearestPointOnLine);
            moveAlong(intersection1, direction, -a);
            moveAlong(intersection2, direction, a);
            
            // Both outputs are written whenever the result is positive. In the tangent case a is
            // about zero, so both lie at the nearest point.
            return approxEquals(distanceToLine, radius) ? 1 : 2;
        }
        
        return 0;
    }
    
    /** Calculate position of points of intersection of two circles.
     * 
     * @return number of intersection points or -1 if circles fully coincide
     */
    public static int circleCircleIntersections(PrecisionPoint intersection1, PrecisionPoint intersection2, 
    PrecisionPoint center1, double r1, PrecisionPoint center2, double r2) {
        // Example of a tangent case: centres (0,0) and (8,0) with r1 5 and r2 3 touch externally
        // at (5,0). Centres (0,0) and (2,0) with r1 3 and r2 5 touch internally, sign is -1, and
        // the point is (-3,0).
        double distance = center1.getDistance(center2);

        boolean coincidesWithGiven    = isZero(distance) && approxEquals(r1, r2);
        // True when the larger radius exceeds the distance between the centres, that is, the
        // smaller circle's centre lies inside the larger circle. It only feeds the sign below.
        boolean isEnclosedOrCoincides = Math.max(r1, r2) > distance;
        
        // When the centres coincide within EPSILON, this is the zero vector.
        Vector direction = getDirection(center1, center2);
        
        boolean tangentInternal = approxEquals(distance, Math.abs(r1 - r2));
        boolean tangentExternal = approxEquals(distance, r1 + r2);
        
        // For internal tangency the touching point lies on the side of the larger circle. If r1 <
        // r2 it is r1 behind center1 along direction; otherwise it is r1 ahead.
        double sign = tangentInternal || isEnclosedOrCoincides ? Math.signum(r1 - r2) : 1;

        // Coincidence is checked first and tangency before the zero case. Tangent distances sit
        // exactly on the bounds of the strict tests below, so only the tolerance checks catch
        // them.
        if(coincidesWithGiven) {
            return -1;
        } else if(tangentExternal || tangentInternal) {
            // single point of intersection
            intersection1.setLocation(center1);
            moveAlong(intersection1, direction, sign * r1);

            intersection2.setLocation(intersection1);
            return 1;
        } else if (isZero(distance) || distance > r1 + r2 || distance < Math.abs(r1 - r2)) {
            return 0;
        } else {
            // no tangency, 2 points of intersection
            double d12d = distance;
            // Distance from center1 to the midpoint of the common chord, measured along direction.
            // Example: r1 = 5, r2 = 3, centers 4 apart gives (4 + 16 / 4) / 2 = 4, so the chord
            // half-length is sqrt(25 - 16) = 3 and the points are 4 along and 3 to either side.
            double prod12d = (d12d + ((r1 * r1 - r2 * r2) / d12d)) * .5;

            PrecisionPoint centralPoint = moveAlong(new PrecisionPoint(center1), direction, prod12d);

            // Half the length of the common chord. The radicand is not negative here because the
            // branches above already sent away separated and nested circles.
            double chord = Math.sqrt(r1 * r1 - prod12d * prod12d);
            Vector v2 = direction.getOrthogonalComplement();

            // intersection1 lies on the side of the orthogonal complement and intersection2 on the
            // other side, so which point is which depends on the direction from center1 to
            // center2.
            intersection1.setLocation(centralPoint);
            intersection2.setLocation(centralPoint);
            moveAlong(intersection1, v2, chord);
            moveAlong(intersection2, v2, -chord);
            
            return 2;
        }
    }

    /** Calculates intersection of two lines: a1-a2 and b1-b2 */
    public static PrecisionPoint lineIntersection(PrecisionPoint a1, PrecisionPoint a2, PrecisionPoint b1, PrecisionPoint b2) {
        // Both lines are infinite, so the point may lie outside either segment. Example: a (0,0)
        // to (10,0) and b (5,-5) to (5,5) give a new point (5,0).
        PrecisionPoint result = null;
        Vector v1 = getDirection(a1, a2);
        Vector v2 = getDirection(b1, b2);
        // Parallel or zero-length inputs give a cross product of unit vectors within EPSILON, and
        // the result is null.
        if(!isZero(v1.getCrossProduct(v2))) {
            Straight firstStraight = new Straight(b1, b2);
            Straight secondStraight = new Straight(a1, a2);
            Vector intersection = firstStraight.getIntersection(secondStraight);
            if(intersection != null) {
                result = new PrecisionPoint((double)intersection.x, (double)intersection.y);
            }
        }
        return result;
    }

    /**
     * Sums the segment lengths, so a list of fewer than two points gives 0. Example: (0,0), (3,4),
     * (3,10) gives 5 + 6 = 11. It overwrites the shared scratch points.
     */
    public static double polylineLength(PointList point) {
        double res = 0;
        for (int i = 0; i < point.size() - 1; i++) {
            point.getPoint(scratchPointA, i);
            point.getPoint(scratchPointB, i + 1);
            res += scratchPointA.getDistance(scratchPointB);
        }
        return res;
    }

    /** Places p at the given distance along the polyline, or at its last vertex if the polyline is shorter.
     * @return <code>0</code>, or <code>-1</code> if the walked length exceeds <code>length</code> */
    public static int findPointAtOffset(PointList pointList, PrecisionPoint p, double length) {
        int returnCode = 0;
        double len = 0;

        // A length within EPSILON of zero returns the first vertex without walking.
        if (isZero(length)) {
            pointList.getPoint(scratchPointA, 0);
            p.setPreciseLocation(scratchPointA);
        } else {
            for (int i = 0; i < pointList.size() - 1; i++) {
                pointList.getPoint(scratchPointA, i);
                pointList.getPoint(scratchPointB, i + 1);

                double distance = scratchPointA.getDistance(scratchPointB);
                // Zero-length segments are skipped so the division below never uses a zero
                // distance. Example: (0,0),(10,0),(10,10) with length 15 gives (10,5).
                if (!isZero(distance)) {

                    // The comparison is strict, so a length that ends exactly on a vertex carries
                    // on to the next segment with dl = 0. Example: (0,0), (10,0), (10,10) with
                    // length 10 gives (10,0). A negative length extends the first nonzero segment
                    // backward: -5 on that list gives (-5,0).
                    if (len + distance > length) {
                        double dl = length - len;
                        p.setPreciseLocation(
                            (scratchPointB.preciseX() - scratchPointA.preciseX()) / distance * dl + scratchPointA.preciseX(),
                            (scratchPointB.preciseY() - scratchPointA.preciseY()) / distance * dl + scratchPointA.preciseY());
                        return returnCode;
                    } else {
                        len += distance;
                    }
                }
            }

            // Reached when length is at least the total length walked, so p becomes the last
            // vertex.
            pointList.getPoint(scratchPointA, pointList.size() - 1);
            p.setPreciseLocation(scratchPointA);

            if(len > length)
                returnCode = -1;
        }

        return returnCode;
    }

    /**
     * Returns the distance along the polyline to the point nearest p, measured from the first
     * vertex. This is the inverse of findPointAtOffset. Example: (0,0), (10,0), (10,10) with p
     * (12,5) gives about 5.39 to the first segment and 2 to the second, so the result is 10 + 5 =
     * 15.
     */
    public static double getPolylineOffset(PointList pointList, PrecisionPoint p) {
        double minDist = Double.MAX_VALUE;
        double minDistLength = 0;

        PrecisionPoint nearestPoint = new PrecisionPoint();
        double lengthAtCurrentSegment = 0;

        for(int i = 0; i < pointList.size() - 1; i++) {
            pointList.getPoint(scratchPointA, i);
            pointList.getPoint(scratchPointB, i + 1);

            projectOntoSegment(p, nearestPoint, scratchPointA, scratchPointB);
            double nearestDist = nearestPoint.getDistance(p);
            // Strict comparison, so on equal distances the earlier segment wins. Fewer than two
            // points gives 0.
            if (nearestDist < minDist) {
                minDist = nearestDist;
                minDistLength = lengthAtCurrentSegment + scratchPointA.getDistance(nearestPoint);
            }
            lengthAtCurrentSegment += scratchPointA.getDistance(scratchPointB);
        }

        return minDistLength;
    }

    /**
     * Example: an element at (100,50) whose first point is (5,-2) moves to (105,48), and every
     * point shifts by (-5,2).
     */
    public static void normalizeOriginToElement(OMAbstractGraphicalElement el, PointList pointList) {
        if(pointList.size() > 0) {
            Point firstPoint = pointList.getFirstPoint();

            // The element moves to the first point and the points shift back by the same amount,
            // so absolute positions are kept and the first point becomes (0,0).
            if(firstPoint.preciseX() != 0 || firstPoint.preciseY() != 0) {
                // The test against zero above is exact, not EPSILON-based, so even a tiny offset
                // moves the element.
                el.setX(el.getX() + firstPoint.preciseX());
                el.setY(el.getY() + firstPoint.preciseY());
                translatePoints(pointList, new PrecisionPoint(-firstPoint.preciseX(), -firstPoint.preciseY()));
            }
        }
    }

    public static PointList translatePoints(PointList pointList, Point delta) {
        // The generic branch goes through PointList.translate, which works in integer coordinates.
        // Only the precise list keeps fractional deltas.
        if(pointList instanceof EclipsePrecisionPointList)
            ((EclipsePrecisionPointList)pointList).translate(delta.preciseX(), delta.preciseY());
        else
            pointList.translate(delta);
        return pointList;
    }

    /** Given an angle in degrees, normalizes it to the range [0, 360]; a full turn of more than 180 degrees gives 360 */
    public static double normalizeAngle(double angle) {
        // Java's % keeps the sign of the dividend, so -90 % 360 is -90, and adding 360 gives 270.
        double a = angle % 360.0;
        if(a < 0.0)
            a += 360.0;
        
        // Only multiples of 360 reach this. Example: 720 and -360 give 360, while 0 and 540 give 0
        // and 180.
        if(Math.abs(angle) > 180  && a < EPSILON)
            a = 360.0;

        return a;
    }

    /** if null is passed as first parameter, a new point will be created. */
    public static PrecisionPoint moveAlong(PrecisionPoint result, Vector p, double dl) {
        // With null, the new point starts at the origin, so the result is the vector p scaled by
        // dl. Example: moveAlong(null, (0.6,0.8), 5) gives (3,4).
        if(result == null) result = new PrecisionPoint();
        // PrecisionPoint.translate changes result itself. Callers may ignore the returned value.
        return (PrecisionPoint)result.translate(p.x * dl, p.y * dl);
    }

    /** if null is passed as first parameter, a new point will be created. */
    public static PrecisionPoint translateByPoint(PrecisionPoint result, PrecisionPoint point, double dl) {
        if(result == null) result = new PrecisionPoint();
        // point is read as a vector, and dl scales it before it is added to result.
        return (PrecisionPoint)result.translate(point.preciseX() * dl, point.preciseY() * dl);
    }

    /** p = p + el.position */
    public static void toAbsolute(PrecisionPoint p, OMAbstractModelElement el) {
        translateByLocation(p, el, 1.0);
    }

    public static void translateByLocation(PrecisionPoint p, OMAbstractModelElement el, double ctrl) {
        // A ctrl of -1 undoes toAbsolute. Example: location (10,20), p (1,1), ctrl -1 gives
        // (-9,-19). An element that is not graphical has the origin as its location, so p does not
        // change.
        PrecisionPoint location = getLocation(el);
        p.translate(location.preciseX() * ctrl, location.preciseY() * ctrl);
    }

    public static void translateByScaledPoint(PrecisionPoint p, Point point, double ctrl) {
        p.translate(point.preciseX() * ctrl, point.preciseY() * ctrl);
    }

    /** @return angle from <b>v1</b> to <b>v2</b> in range [0, 360) degrees*/
    public static double getAngle(Vector v1, Vector v2) {
        double magnitudeSquared1 = v1.getLength();
        double magnitudeSquared2 = v2.getLength();

        // If either vector has length within EPSILON of zero, the answer is 0 degrees. Example: v1
        // (1,0), v2 (0,1) gives a cross of 1, a cosine of 0 and 90 degrees.
        if(isZero(magnitudeSquared1 * magnitudeSquared2)) {
            return 0.0;
        }


        double cross = v1.getCrossProduct(v2);
        double sign = Math.signum(cross);

        // The names hold lengths, not squares, so this is the true cosine.
        double cosine = v1.getDotProduct(v2) / (magnitudeSquared1 * magnitudeSquared2);
        cosine = Math.max(Math.min(cosine, 1.0), -1.0); //crop to fix rounding errors
        double angle = Math.toDegrees(Math.acos(cosine));
        // A cross product within EPSILON leaves acos's 0 or 180 unsigned, so anti-parallel vectors
        // give 180 and never -180.
        if(!isZero(cross))
            angle *= sign;

        // Negative angles wrap to the full turn. Example: v1 (1,0), v2 (0,-1) gives -90, returned
        // as 270.
        if(angle < 0)
            angle += 360;

        return angle;
    }

    public static void addPoints(PointList pointList, PrecisionPoint ... pointArray) {
        // Points are added in argument order. With no arguments the list is not changed.
        for (PrecisionPoint p : pointArray) {
            pointList.addPoint(p);
        }
    }

    public static void addGeometryPoints(PointList pointList, GPrecisionPoint... pointArray) {
        // The same temp point is handed to EclipseGeometry.fromPoint for every element. Each added
        // value must therefore be copied into the list before the next element overwrites temp.
        PrecisionPoint temp = new PrecisionPoint();
        for (GPrecisionPoint p : pointArray) {
            pointList.addPoint(EclipseGeometry.fromPoint(temp, p));
        }
    }

    /**
     * Returns the position of a graphical element, or the origin for any other element.
     */
    public static PrecisionPoint getLocation(OMAbstractModelElement el) {
        return getLocation(el, null);
    }

    /** Construct a vector from one point to another. */
    public static PrecisionPoint vectorFromTo(Point source, Point destination) {
        // The difference is not normalized, and it is returned as a point. Example: source (1,2),
        // destination (4,6) gives (3,4).
        return new PrecisionPoint(destination.preciseX() - source.preciseX(), destination.preciseY() - source.preciseY());
    }

    /**
     * Extract location vector from {@link OMAbstractGraphicalElement} into p (a new point if p is
     * null); any other element gives the origin.
     */
    public static PrecisionPoint getLocation(OMAbstractModelElement el, PrecisionPoint p) {
        // A point passed in is overwritten and returned, so the caller's object holds the result.
        if(p == null) p = new PrecisionPoint();
        if (el instanceof OMAbstractGraphicalElement graphical)
            p.setPreciseLocation(graphical.getX(), graphical.getY());
        else
            p.setPreciseLocation(0, 0);
        return p;
    }

    /** Same as {@link #getLocation(OMAbstractModelElement, PrecisionPoint)} for a whole-number point. */
    public static Point getLocation(OMAbstractModelElement el, Point p) {
        // p receives the whole-number x and y fields of the precise location.
        PrecisionPoint location = getLocation(el, (PrecisionPoint) null);
        p.setLocation(location.x, location.y);
        return p;
    }

    public static double round(double a, int decimals) {
        double multiplier = Math.pow(10, decimals);
        // Example: 1.23456 with 2 decimals gives 123.456, then 123, then 1.23. Negative decimals
        // round to tens, hundreds and so on.
        return Math.round(a * multiplier) / multiplier;
    }

    /**
     * Rotates about the origin by an angle given as its sine and cosine, so one precomputed pair
     * can rotate many points. Example: sinA 1, cosA 0 turns (1,0) into (0,1).
     */
    public static void rotatePoint(PrecisionPoint p, double sinA, double cosA) {
        // Both new coordinates are computed from the old ones inside one call. Setting x before
        // computing y would rotate with a half-updated point.
        p.setPreciseLocation(p.preciseX() * cosA - p.preciseY() * sinA,
                p.preciseY() * cosA + p.preciseX() * sinA);
    }

    /** Rotate a point about origin
     * @see PointGeometry#ORIGIN */
    public static void rotatePoint(PrecisionPoint p, float rotationAngleDegrees) {
        // An angle of zero skips the trig, so the coordinates stay bit-exact.
        if(rotationAngleDegrees != 0) {
            double sin, cos, a = Math.toRadians(rotationAngleDegrees);
            sin = Math.sin(a);
            cos = Math.cos(a);

            rotatePoint(p, sin, cos);
        }
    }
    
    /** Clamps value to given range [min, max] */
    public static double clamp(double d, double min, double max) {
        return Math.min(Math.max(d, min), max);
    }

    /** rotates all points by angle (in degrees) with origin in (0, 0) */
    public static void rotateAllPoints(PointList pl, float rotation) {
        // One point object is reused. Each vertex is read into it, rotated about the origin and
        // written back at the same index.
        PrecisionPoint p = new PrecisionPoint();
        for (int i = 0; i < pl.size(); i++) {
            pl.getPoint(p, i);
            rotatePoint(p, rotation);
            pl.setPoint(p, i);
        }
    }

    // ---- the other names callers use for the methods above ----

    /** Same as {@link #rotatePoint(PrecisionPoint, float)}. */
    public static void rotate(PrecisionPoint p, float rotationAngleDegrees) {
        rotatePoint(p, rotationAngleDegrees);
    }

    /** Same as {@link #rotatePoint(PrecisionPoint, double, double)}. */
    public static void rotate(PrecisionPoint p, double sinA, double cosA) {
        rotatePoint(p, sinA, cosA);
    }

    /** Same as {@link #getDirection(Point, Point)}. */
    public static Vector vectorBetween(Point p1, Point p2) {
        return getDirection(p1, p2);
    }

    /** Same as {@link #moveAlong(PrecisionPoint, Vector, double)}. */
    public static PrecisionPoint translateAlong(PrecisionPoint result, Vector p, double dl) {
        return moveAlong(result, p, dl);
    }

    /** Same as {@link #moveAlong(PrecisionPoint, Vector, double)}. */
    public static PrecisionPoint offsetAlong(PrecisionPoint result, Vector p, double dl) {
        return moveAlong(result, p, dl);
    }

    /** Same as {@link #getLocation(OMAbstractModelElement, PrecisionPoint)}. */
    public static PrecisionPoint copyLocation(OMAbstractModelElement el, PrecisionPoint p) {
        return getLocation(el, p);
    }

    /** Same as {@link #getLocation(OMAbstractModelElement)}. */
    public static PrecisionPoint getPrecisionLocation(OMAbstractModelElement el) {
        return getLocation(el);
    }

    /** Same as {@link #getLocation(OMAbstractModelElement)}. */
    public static PrecisionPoint getPosition(OMAbstractModelElement el) {
        return getLocation(el);
    }

    // ---- further geometry ----

    /** The vector of the given length pointing from p1 to p2 (zero when they coincide). */
    public static Vector directionVector(Point p1, Point p2, double length) {
        // Example: (0,0) to (3,4) with length 10 gives (6,8). getMultiplied returns a new vector,
        // so the unit vector from getDirection is left as it was.
        return getDirection(p1, p2).getMultiplied(length);
    }

    /** Distance from p to the segment from a to b. */
    public static double distanceToSegment(Point a, Point b, Point p) {
        // Here p comes last, while nearestSegmentDistance takes the target first. Every argument
        // is copied, so none of the caller's points change, and the nearest point is thrown away.
        return nearestSegmentDistance(new PrecisionPoint(p), new PrecisionPoint(), new PrecisionPoint(a), new PrecisionPoint(b), true);
    }

    /**
     * Signed distance of p from a, measured along the direction from a to b: positive on b's side
     * of the line through a perpendicular to a-b.
     */
    public static double signedDistance(Point p, Point a, Point b) {
        // Example: a (0,0), b (10,0), p (-3,7) gives -3. When a and b coincide, the direction is
        // zero and the result is 0.
        Vector d = getDirection(a, b);
        return (p.preciseX() - a.preciseX()) * d.x + (p.preciseY() - a.preciseY()) * d.y;
    }

    /** Moves p by d perpendicular to dir, toward dir.getOrthogonalComplement(); returns p. */
    public static PrecisionPoint shiftPerpendicular(PrecisionPoint p, Vector dir, double d) {
        // normalize returns a new vector, so dir itself is not changed. A zero dir leaves p where
        // it was.
        return moveAlong(p, normalize(dir).getOrthogonalComplement(), d);
    }

    /** Sets the length of v in place (a zero vector stays zero) and returns it. */
    public static Vector setMagnitude(Vector v, double length) {
        // Example: (3,4) set to length 10 becomes (6,8) in the same Vector object.
        return scale(normalizeInPlace(v), length);
    }

    /**
     * Which way the path prev - p - next turns at p: the sign of the cross product of (prev - p)
     * and (next - p), 0 when the three points are (nearly) collinear.
     */
    public static double turnSign(Point prev, Point next, Point p) {
        // Example: prev (1,0), next (0,1), p (0,0) gives 1. The zero band is an absolute bound on
        // the raw cross product.
        return sign(crossProduct(prev, next, p));
    }

    /** True for the turn sign of collinear points, see {@link #turnSign(Point, Point, Point)}. */
    public static boolean isStraight(double turnSign) {
        // Meant for turnSign's results, which are exactly -1, 0 or 1.
        return isZero(turnSign);
    }

    /** Cosine of the angle at vertex between the directions to a and to b; -1 when a or b is on the vertex. */
    public static double getAngleCosine(Point a, Point b, Point vertex) {
        double la = a.getDistance(vertex), lb = b.getDistance(vertex);
        if (isZero(la) || isZero(lb))
            return -1;
        // The clamp keeps rounding from pushing the value outside [-1, 1]. Example: a (1,0), b
        // (0,1) with the vertex at the origin gives 0.
        return clamp(dotProduct(a, b, vertex) / (la * lb), -1, 1);
    }

    /** True when a, b and c lie on one line: the sine of the angle at c is below EPSILON. */
    public static boolean isCollinear(Point a, Point b, Point c) {
        return isCollinear(a.preciseX(), a.preciseY(), b.preciseX(), b.preciseY(), c.preciseX(), c.preciseY());
    }

    /** {@link #isCollinear(Point, Point, Point)} on model points. */
    public static boolean isCollinear(OMPoint a, OMPoint b, OMPoint c) {
        return isCollinear(a.preciseX(), a.preciseY(), b.preciseX(), b.preciseY(), c.preciseX(), c.preciseY());
    }

    private static boolean isCollinear(double ax, double ay, double bx, double by, double cx, double cy) {
        // Dividing by both lengths makes the test independent of scale, unlike isOnSegment. A
        // point lying on c counts as collinear. Example: a (2,0), b (0,3), c (0,0) gives 6 / 6 =
        // 1, so false.
        double la = Math.hypot(ax - cx, ay - cy), lb = Math.hypot(bx - cx, by - cy);
        if (isZero(la) || isZero(lb))
            return true;
        return isZero(((ax - cx) * (by - cy) - (bx - cx) * (ay - cy)) / (la * lb));
    }

    /** Sets out to the point of the circle of the given radius about the node nearest to out. */
    public static void snapToNodeBorder(PrecisionPoint out, OMAbstractModelElement node, double radius) {
        // Example: a node at (0,0), out (6,8) and radius 5 give (3,4). When out is on the centre,
        // BASE_DIRECTION is used and out becomes (5,0). BASE_DIRECTION is only read, never
        // changed.
        PrecisionPoint c = getLocation(node);
        Vector v = getDirection(c, out);
        if (isZero(v.getLength()))
            v = BASE_DIRECTION;
        out.setPreciseLocation(c.preciseX() + radius * v.x, c.preciseY() + radius * v.y);
    }

    /** Sets out to the connection point of a point-like element: its position. */
    public static void snapToElementBorder(OMAbstractModelElement el, PrecisionPoint out) {
        // The location is written into out, and the returned reference is not needed.
        getLocation(el, out);
    }

    /**
     * Sets out to the position of a port of an embedded object's class on the embedded object's
     * icon, in the coordinates of the embedded object's container: the object's position plus the
     * port's position in its class, less the class's icon origin ({@link IconOrigin#of}).
     */
    public static void getPortLocation(OMEmbeddedObject eo, OMPort port, PrecisionPoint out) {
        // When the referenced element is null, the icon origin is taken as (0,0). Example: eo at
        // (100,50), port at (20,10), icon origin (5,5) gives (115,55).
        OMActiveObjectClass aoc = (OMActiveObjectClass) eo.getAocReference().getElement();
        GPrecisionPoint iconOrigin = aoc != null ? IconOrigin.of(aoc) : new GPrecisionPoint();
        out.setPreciseLocation(eo.getX() + port.getX() - iconOrigin.getX(), eo.getY() + port.getY() - iconOrigin.getY());
    }

    /**
     * Sets out to the icon origin of the class ({@link IconOrigin#of}) and returns it, or returns null when
     * the class has no icon elements.
     */
    public static PrecisionPoint hitTest(OMActiveObjectClass aoc, PrecisionPoint out) {
        // When this returns null, out is left unchanged.
        if (!IconOrigin.hasIcon(aoc))
            return null;
        GPrecisionPoint origin = IconOrigin.of(aoc);
        out.setPreciseLocation(origin.getX(), origin.getY());
        return out;
    }

    /** Length of the polyline through the model points. */
    public static double getPolylineLength(OMPointList<?> points) {
        // Uses getDistance on the model points and not the shared scratch points. Fewer than two
        // points gives 0.
        double res = 0;
        for (int i = 0; i < points.size() - 1; i++)
            res += getDistance(points.get(i), points.get(i + 1));
        return res;
    }

    /**
     * {@link #normalizeOriginToElement(OMAbstractGraphicalElement, PointList)} on a model point list: the
     * element moves to the first point and the points move back, so the first point becomes (0,0).
     */
    public static void normalizePoints(OMAbstractGraphicalElement el, OMPointList<?> points) {
        if (points.size() == 0)
            return;
        // Example: element at (100,50) with points (5,-2) and (15,8) ends at (105,48) with points
        // (0,0) and (10,10). The test against zero is exact.
        double dx = points.get(0).preciseX(), dy = points.get(0).preciseY();
        if (dx == 0 && dy == 0)
            return;
        el.setX(el.getX() + dx);
        el.setY(el.getY() + dy);
        GPrecisionPoint p = new GPrecisionPoint();
        for (int i = 0; i < points.size(); i++) {
            p.setPreciseLocation(points.get(i));
            p.translate(-dx, -dy);
            points.setPoint(p, i);
        }
    }

    public static double getDistance(OMPoint a, OMPoint b) {
        // Math.hypot avoids overflow or underflow in the squared terms.
        return Math.hypot(b.preciseX() - a.preciseX(), b.preciseY() - a.preciseY());
    }

    /**
     * The two ends {x1, y1, x2, y2} (in the container's coordinates) of the middle line of the
     * storage's aisle that connects to its target (target) or its source, or null when the storage
     * has no such aisle. In the storage's own coordinates (before its rotation about its position)
     * the racks span y 0 to height; one aisle lies above them (or below, when "aisle below"), two
     * aisles lie above and below, and two racks have the aisle between them.
     */
    public static double[] getPortPoints(Storage storage, boolean target) {
        // The absolute values let a negative stored aisle height still place the line outside the
        // racks. Example for oneAisle with target true: h 40, aisle 10, not below, width 100,
        // rotation 0 and position (200,300) give {200, 295, 300, 295}.
        double h = storage.getHeight(), aisle = Math.abs(storage.getAisleHeight());
        double y;
        switch (storage.getType()) {
        case oneAisle:
            if (!target)
                return null;
            y = storage.isAisleBelow() ? h + aisle / 2 : -aisle / 2;
            break;
        case twoAisles:
            // The target line sits in the aisle above, using the aisle height. The source line
            // sits below the racks, using the right aisle height.
            y = target ? -aisle / 2 : h + Math.abs(storage.getRightAisleHeight()) / 2;
            break;
        case twoStorages:
            if (!target)
                return null;
            y = h + aisle / 2;
            break;
        default:
            return null;
        }
        double[] points = { 0, y, storage.getWidth(), y };
        // The rotation pivots on the storage's own origin before its position is added. This
        // matches the corner pivot of createRotatedRectangle.
        rotatePoints(points, storage.getRotation(), 0, 0);
        for (int i = 0; i < points.length; i += 2) {
            points[i] += storage.getX();
            points[i + 1] += storage.getY();
        }
        return points;
    }
}
