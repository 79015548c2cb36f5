/*
 * Draws an elliptical arc model element with draw2d: the fill is a pie wedge closed through the
 * arc centre, and the stroke follows only the curve. update recomputes the figure's absolute
 * bounds from the arc end points, the axis extremes the sweep passes and, when filled, the centre.
 * It then refreshes the inherited fill and line colour fields, which paintFigure and containsPoint
 * both read. containsPoint maps a point back into the arc's local frame and tests the angle, the
 * outer ellipse and, for unfilled arcs, an inner ellipse. For circles the horizontal radius serves
 * both axes.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.shapes.Arc;
import com.miremex.ui.PointGeometry;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;

/**
 * Figure of {@link com.miremex.objectmodel.elements.graphical.shapes.Arc}.
 */
public class ArcFigure extends AbstractShapeFigure
{
  /**
   * Model property names that getRelevantProperties reports; one set is shared by all arc figures.
   */
  private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] { "x", "y", "Rotation", "Line Width",
    "Fill Color", "Line Color", "Line Style", "Radius X", "Radius Y", "Circle", "Start Angle", "Angle" });

  private Arc arc;

  public ArcFigure(Arc arc)
  {
    super(arc);
    this.arc = arc;
  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Figure#paintFigure(org.eclipse.draw2d.Graphics)
   */
  @Override
  protected void paintFigure(Graphics r)
  {
    // Draws in the arc's local frame, with the origin at its centre and rotated by the angle from
    // Utilities.getFixed45Angle rather than by the raw rotation.
    r.translate((float)arc.getX(), (float)arc.getY());
    r.rotate(Utilities.getFixed45Angle(arc.getRotation()));
  
    r.setAntialias(SWT.ON);
  
    // fill
    Path fillShape = null;
  
    fillShape = new Path(null);
    // The bounding box is centred on the origin, so the ellipse centre is (0,0); start and sweep
    // angles are negated before SWT gets them, which reverses their direction. lineTo(0,0) plus
    // close turn the arc into a pie wedge.
    fillShape.addArc((float)-arc.getRadiusX(), (float)-getVerticalRadius(), 2.0f * (float)arc.getRadiusX(), 2.0F * (float)getVerticalRadius(),
      -(float) arc.getStartAngle(), -(float)arc.getAngle());
    fillShape.lineTo(0, 0);
    fillShape.close();
    // A fill material takes precedence over the fill colour; with neither set nothing is filled,
    // but the path is still disposed.
    if (arc.getFillMaterial() != null)
    {
      r.setBackgroundPattern(Utilities.getPatternForMaterial(arc.getFillMaterial(), getAlpha()));
      r.fillPath(fillShape);
    }
    else if (fillColor != null)
    {
      r.setBackgroundColor(fillColor);
      r.setAlpha(fillColorAlpha);
      r.fillPath(fillShape);
    }
    // SWT paths hold native resources, so each paint disposes the ones it creates.
    fillShape.dispose();
  
    // The same arc without the line to the centre, so the outline is just the curve and not the
    // wedge sides.
    Path strokeShape = new Path(null);
    strokeShape.addArc((float)-arc.getRadiusX(), (float)-getVerticalRadius(), 2.0f * (float)arc.getRadiusX(),
      2 * (float)getVerticalRadius(), -(float)arc.getStartAngle(), -(float)arc.getAngle());
  
    r.setLineAttributes(new LineAttributes((float)arc.getLineWidth()));
    // Resets alpha, which the colour-fill branch may have changed, before stroking.
    r.setAlpha(255);
  
    // Material again wins over colour; the line style is applied only in the colour branch.
    if (arc.getLineMaterial() != null)
    {
      r.setForegroundPattern(Utilities.getPatternForMaterial(arc.getLineMaterial(), getAlpha()));
      r.drawPath(strokeShape);
    }
    else if (lineColor != null)
    {
      Utilities.applyLineStyle(r, arc.getLineStyle(), arc.getLineWidth());
      r.setForegroundColor(lineColor);
      r.setAlpha(lineColorAlpha);
      r.drawPath(strokeShape);
    }
    // Called whichever branch ran, including when no style was applied.
    Utilities.dropLineStyle(r);
  
    strokeShape.dispose();
  }

  /**
   * Folds an angle in degrees toward [0, 360) with at most one 360 step: 400 gives 40 and -30
   * gives 330, but 800 gives 440.
   */
  public double getNormAngle(double value)
  {
    if (value >= 360)
    {
      value -= 360;
    }
    if (value < 0)
    {
      value += 360;
    }
    return value;
  }

  @Override
  public Set<String> getRelevantProperties()
  {
    return relevantProperties;
  }

  public boolean containsPoint(int x, int y)
  {
    return containsPoint(x, y, 0);
  }

  /**
   * Note: negative Angle value denotes CW arc
   */
  @Override
  public void update()
  {
    // Orders the sweep so ang1 is its lower end and ang2 its upper one, whatever the sign of
    // angle; for example, start 0 and angle -90 give ang1 0 and ang2 90 after the +90 offset.
    double angle = arc.getAngle();
    double startAngle = arc.getStartAngle() + 90;
    double ang1;
    double ang2;
    if (angle > 0)
    {
      ang1 = startAngle;
      ang2 = startAngle + angle;
    }
    else
    {
      ang1 = startAngle + angle;
      ang2 = startAngle;
    }
    // The +90 offset and the -x+90 cancel, leaving minus each bound in radians; start 0 and angle
    // 90 give 0 and -90 degrees, so the end points become (Rx, 0) and (0, Ry) once the sine is
    // negated.
    ang1 = Math.toRadians(-ang1 + 90);
    ang2 = Math.toRadians(-ang2 + 90);
    double Rx = arc.getRadiusX();
    double Ry = getVerticalRadius();
    double Rmax = Math.max(Rx, Ry);
    // A circle of radius Rmax encloses the ellipse at any rotation, so its four axis extremes
    // bound the arc wherever the sweep crosses an axis, even though only the end points are
    // rotated.
    Vector[] P = new Vector[] { new Vector(Rmax, 0), new Vector(0, Rmax), new Vector(-Rmax, 0), new Vector(0, -Rmax) };
    double[] points = new double[] { 0, 0,
      Rx * Math.cos(ang1), -Ry * Math.sin(ang1),
      Rx * Math.cos(ang2), -Ry * Math.sin(ang2) };
    Utilities.translatePoints(points, arc.getX(), arc.getY()); // translate by arc's X and Y
    Utilities.rotatePoints(points, arc.getRotation(), arc.getX(), arc.getY()); // rotate by arc's rotation

    Utilities.convertToAbsolute(points, arc.getGroup()); // transform to absolute
    // absolute position of arc center
    double cx = points[0];
    // The absolute centre is kept so the points can be worked on relative to it and moved back
    // before the bounds are found.
    double cy = points[1];
    Utilities.translatePoints(points, -cx, -cy); // move to origin
    Vector PC1 = new Vector(points[2], points[3]); // position of arc startpoint
    Vector PC2 = new Vector(points[4], points[5]); // position of arc endpoint
    // Reference angle of the start point; each axis extreme is kept when its angle past the start
    // point is within the sweep magnitude.
    double PC1angle = PointGeometry.getAngle(Utilities.MINUS_OR_Y, PC1);
    double angleSpanAbs = PointGeometry.normalizeAngle(Math.abs(angle));

    List<Vector> pointList = new ArrayList<Vector>();
    for (int i = 0; i < P.length; i++)
    {
      double angleAbs = PointGeometry.normalizeAngle(PointGeometry.getAngle(Utilities.MINUS_OR_Y, P[i]) - PC1angle);
      if (angleAbs <= angleSpanAbs)
      {
        pointList.add(P[i]);
      }
    }

    pointList.add(PC1);
    pointList.add(PC2);

    // A filled arc is a wedge, so its centre must also lie inside the bounds.
    if (arc.getFillColor() != null || arc.getFillMaterial() != null)
    {
      pointList.add(new Vector(0, 0));
    }

    double[] newPoints = new double[2 * pointList.size()];
    for (int i = 0; i < pointList.size(); i++)
    {
      newPoints[2 * i] = pointList.get(i).x;
      newPoints[2 * i + 1] = pointList.get(i).y;
    }
    Utilities.translatePoints(newPoints, cx, cy);
    Utilities.findBoundsOfPoints(bounds, newPoints);

    // Grows the box by the line width (only when a line colour is set) plus 2, split across both
    // sides: a width of 4 grows it by 6 and moves x and y back by 3.
    double expandValue = (arc.getLineColor() == null ? 0 : arc.getLineWidth()) + 2;
    bounds.setPreciseX(bounds.preciseX() - expandValue / 2.0);
    bounds.setPreciseY(bounds.preciseY() - expandValue / 2.0);
    bounds.setPreciseWidth(bounds.preciseWidth() + expandValue);
    bounds.setPreciseHeight(bounds.preciseHeight() + expandValue);

    // Refreshes the inherited fillColor and lineColor fields that paintFigure and containsPoint
    // read.
    createFillColor(arc.getFillColor());
    createLineColor(arc.getLineColor());
  }

  @Override
  public boolean containsPoint(double x, double y, int hitSpot)
  {
    // Inverse of the paint transform: group to relative, subtract the position, then un-rotate
    // about the origin, so the point ends up in the arc's centre-based frame.
    double[] points = new double[] { x, y };
    Utilities.convertToRelative(points, arc.getGroup()); // transform to relative
    Utilities.translatePoints(points, -arc.getX(), -arc.getY()); // move to origin
    Utilities.rotatePoints(points, -arc.getRotation(), 0, 0); //  un-rotate
    Vector pointVector = new Vector(points[0], points[1]);
    double angle = arc.getAngle();
    double startAngle = arc.getStartAngle() + 90;
    double ang1;
    double ang2;
    if (angle > 0)
    {
      ang1 = startAngle;
      ang2 = startAngle + angle;
    }
    else
    {
      ang1 = startAngle + angle;
      ang2 = startAngle;
    }
    // Normalized sweep size and the point's normalized angle past the lower bound; the point is
    // within the sweep when that offset does not exceed the span.
    double angleSpanAbs = PointGeometry.normalizeAngle(ang2 - ang1);
    double angleAbs1 = PointGeometry.normalizeAngle(PointGeometry.getAngle(Utilities.MINUS_OR_Y, pointVector) - ang1);
    // Tolerance band around the curve: hitSpot, plus half the line width when a line colour is
    // set.
    double ellipseWidth = hitSpot;
    if (lineColor != null)
    {
      ellipseWidth = hitSpot + arc.getLineWidth() / 2;
    }
    double rx = arc.getRadiusX() + ellipseWidth;
    double ry = getVerticalRadius() + ellipseWidth;
    double rxInner = 0.0;
    double ryInner = 0.0;
    // Unfilled arcs only hit near the curve, so an inner ellipse shrunk by the tolerance is
    // excluded; filled arcs keep inner radii of 0, which makes the last test 0 >= 0 and always
    // true.
    if (fillColor == null && arc.getFillMaterial() == null)
    {
      rxInner = Math.max(0.0, arc.getRadiusX() - ellipseWidth);
      ryInner = Math.max(0.0, getVerticalRadius() - ellipseWidth);
    }

    // The ellipse test x²/rx² + y²/ry² <= 1 is multiplied through by (rx·ry)² to avoid division;
    // rx 10, ry 5 and point (6, 3) give 900 + 900 = 1800 <= 2500, so the point is inside.
    if ((angleAbs1 <= angleSpanAbs)
      && (Math.pow(ry * points[0], 2) + Math.pow(rx * points[1], 2) <= Math.pow(rx * ry, 2))
      && (Math.pow(ryInner * points[0], 2) + Math.pow(rxInner * points[1], 2) >= Math.pow(rxInner * ryInner, 2)))
    {
      return true;
    }
    return false;
  }

  /**
   * Circles use the horizontal radius for both axes and ignore any stored vertical radius.
   */
  private double getVerticalRadius()
  {
    if (arc.isCircle())
    {
      return arc.getRadiusX();
    }
    else
    {
      return arc.getRadiusY();
    }
  }

}
