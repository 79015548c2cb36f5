/*
 * Draws a flow-statistics segment from (x,y) to (x+dX,y+dY) as a 2-pixel dashed line. It adds end
 * marks at both ends and, depending on the direction value, one or two arrowheads at the midpoint.
 * update caches the endpoints in linePoints, grows the bounds by a 22-unit border and creates the
 * line color. containsPoint reads linePoints and bounds, so update must run before hit tests.
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.FlowStatistics;
import com.miremex.ui.PointGeometry;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;

public class FlowStatisticsFigure extends AbstractShapeFigure {

  private FlowStatistics flowStatistics;

  @Override
  public Set<String> getRelevantProperties() {
    return relevantProperties;
  }

  public FlowStatisticsFigure(FlowStatistics flowStatistics) {
    super(flowStatistics);
    this.flowStatistics = flowStatistics;
  }

  @Override
  protected void paintFigure(Graphics graphics) {
    graphics.setAntialias(SWT.ON);

    LineAttributes attrs = new LineAttributes(2);
    attrs.style = SWT.LINE_CUSTOM;
    // Dash pattern: 6 on, 2 off.
    attrs.dash = new float[] { 6, 2 };
    graphics.setLineAttributes(attrs);
    // Without a line color, the current foreground color is kept.
    if (lineColor != null) {
      graphics.setForegroundColor(lineColor);
    }

    PrecisionPoint start = new PrecisionPoint(flowStatistics.getX(),
      flowStatistics.getY());
    PrecisionPoint end = new PrecisionPoint(flowStatistics.getX()
      + flowStatistics.getDX(), flowStatistics.getY() + flowStatistics.getDY());

    Path linePath = new Path(null);
    DrawUtilities.pathMoveTo(linePath, start);
    DrawUtilities.pathLineTo(linePath, end);
    graphics.drawPath(linePath);
    linePath.dispose();
    // Marks and arrowheads are drawn solid at width 2 after the dashed line.
    graphics.setLineWidth(2);
    graphics.setLineStyle(SWT.LINE_SOLID);

    Path marksPath = new Path(null);
    DrawUtilities.addMark(marksPath, start, end);
    DrawUtilities.addMark(marksPath, end, start);

    // left points the arrow toward the start, right toward the end, both draws two; any other
    // value leaves only the end marks.
    switch (flowStatistics.getDirection()) {
    case left:
      addArrowHead(marksPath, end, start);
      break;
    case right:
      addArrowHead(marksPath, start, end);
      break;
    case both:
      addArrowHead(marksPath, start, end);
      addArrowHead(marksPath, end, start);
      break;
    default:
      break;
    }
    graphics.drawPath(marksPath);
    marksPath.dispose();
  }

  /**
   * Builds an arrow centered on the segment's midpoint from the unit vector u pointing from pp0 to
   * pp1. The shaft runs from mid-12u to the tip at mid+12u. The barbs sit at mid+6u, offset 4
   * either way along the perpendicular. E.g. pp0 (0,0), pp1 (100,0): tip (62,0), tail (38,0),
   * barbs (56,4) and (56,-4).
   */
  private void addArrowHead(Path path, PrecisionPoint pp0, PrecisionPoint pp1) {
    Vector u = PointGeometry.directionVector(pp0, pp1, 1);
    PrecisionPoint mid = new PrecisionPoint(pp0.preciseX() + pp1.preciseX(),
      pp0.preciseY() + pp1.preciseY());
    mid.scale(0.5);

    double toHead = 6;
    double toTail = 6;
    double halfHead = 4;

    PrecisionPoint pp2 = new PrecisionPoint(mid);
    pp2.translate(u.x * (toHead + toTail), u.y * (toHead + toTail));
    PrecisionPoint pp3 = new PrecisionPoint(mid);
    pp3.translate(-u.x * (toHead + toTail), -u.y * (toHead + toTail));

    PrecisionPoint arrowCenter = new PrecisionPoint(mid);
    arrowCenter.translate(u.x * toHead, u.y * toHead);
    PrecisionPoint pp4 = new PrecisionPoint(arrowCenter);
    pp4.translate(-u.y * halfHead, u.x * halfHead);
    PrecisionPoint pp5 = new PrecisionPoint(arrowCenter);
    pp5.translate(u.y * halfHead, -u.x * halfHead);

    path.moveTo((float)pp4.preciseX(), (float)pp4.preciseY());
    path.lineTo((float)pp2.preciseX(), (float)pp2.preciseY());
    path.lineTo((float)pp5.preciseX(), (float)pp5.preciseY());
    path.moveTo((float)pp2.preciseX(), (float)pp2.preciseY());
    path.lineTo((float)pp3.preciseX(), (float)pp3.preciseY());
  }

  @Override
  public void update() {
    // Bounds are the endpoint box enlarged by 22 on every side; a 100 by 0 box becomes 144 by 44.
    double border = 22;
    linePoints[0] = flowStatistics.getX();
    linePoints[1] = flowStatistics.getY();
    linePoints[2] = flowStatistics.getX() + flowStatistics.getDX();
    linePoints[3] = flowStatistics.getY() + flowStatistics.getDY();
    Utilities.findBoundsOfPoints(bounds, linePoints);
    bounds.x -= border;
    bounds.y -= border;
    bounds.width += 2 * border;
    bounds.height += 2 * border;

    createLineColor(flowStatistics.getLineColor());
  }
  public boolean containsPoint(int x, int y) {
    return containsPoint(x, y, 0);
  }
  @Override
  public boolean containsPoint(double x, double y, int tolerance) {
    // Quick reject against the bounds grown by the tolerance, which also limits the infinite-line
    // test below to the segment's neighborhood.
    if (!bounds.getExpanded(tolerance, tolerance).contains(Utilities.doubleToInteger(x), Utilities.doubleToInteger(y))) {
      return false;
    }

    double nx = linePoints[2] - linePoints[0];
    double ny = linePoints[3] - linePoints[1];
    // ab is the cross product giving the signed area spanned by the point and the line. ab²
    // divided by the squared length is the squared perpendicular distance. E.g. line (0,0)-(10,0)
    // and point (5,3): 900/100 = 9, which passes at tolerance 4 but not at 3. For a zero-length
    // segment the quotient is NaN and the test returns false.
    double ab = nx * y - ny * x + (linePoints[0] * linePoints[3] - linePoints[2] * linePoints[1]);

    if ((ab * ab) / (nx * nx + ny * ny) < tolerance * tolerance) {
      return true;
    }
    return false;
  }

  /**
   * Endpoints as x0, y0, x1, y1, filled by update and read by containsPoint.
   */
  double[] linePoints = new double[4];

  /**
   * Names of the model properties this figure reports through getRelevantProperties.
   */
  private static final Set<String> relevantProperties = Utilities.createHashSet(new String[]{
    "x",
    "y",
    "dX",
    "dY",
    "FlowStatistics Direction",
    "Line Color"
  });
}
