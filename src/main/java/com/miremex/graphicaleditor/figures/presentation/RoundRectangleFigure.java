/*
 * Draws a model rectangle with rounded corners and hit-tests it in its local frame, which has its
 * origin at x/y and is turned by the rotation. The outline is built once per update() from the
 * corner radius and kept in arcPath. paintFigure reuses that path and skips painting until it
 * exists, and dispose releases it. update also works out the rotated, group-adjusted bounds and
 * the fill and line colors. containsPoint splits the local area into a horizontal band, a vertical
 * band and four corner sectors, and tests each against the band or ring that the current fill and
 * line settings imply.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.shapes.RoundRectangle;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;

public class RoundRectangleFigure extends AbstractShapeFigure {
  private RoundRectangle roundRectangle;
  /**
   * The outline in local coordinates, owned by this figure. Each update disposes and replaces it,
   * and dispose releases it.
   */
  private Path arcPath = null;

  public RoundRectangleFigure(final RoundRectangle roundRectangle) {
    super(roundRectangle);
    this.roundRectangle = roundRectangle;
  }

  @Override
  public void paintFigure(final Graphics g) {
    // paintFigure can be called before update has built the path, or after dispose.
    if (arcPath == null || arcPath.isDisposed()) {
      // we were not updated. skip painting for the current update cycle to avoid null pointer exceptions
      return;
    }

    // The same pivot as update and containsPoint: the top-left corner at x/y.
    g.translate((float) roundRectangle.getX(), (float) roundRectangle.getY());

    g.rotate(Utilities.getFixed45Angle(roundRectangle.getRotation()));

    g.setAntialias(SWT.ON);

    if (roundRectangle.getFillMaterial() != null) {
      g.setBackgroundPattern(Utilities.getPatternForMaterial(roundRectangle.getFillMaterial(), getAlpha()));
      g.fillPath(arcPath);
    } else if (fillColor != null) {
      g.setBackgroundColor(fillColor);
      g.setAlpha(fillColorAlpha);
      g.fillPath(arcPath);
    }

    // The line width is set before the branch so that a material stroke also uses it.
    g.setLineAttributes(new LineAttributes((float) roundRectangle.getLineWidth()));

    if (roundRectangle.getLineMaterial() != null) {
      g.setForegroundPattern(Utilities.getPatternForMaterial(roundRectangle.getLineMaterial(), getAlpha()));
      g.drawPath(arcPath);
    } else if (lineColor != null) {
      Utilities.applyLineStyle(g, roundRectangle.getLineStyle(), roundRectangle.getLineWidth());
      g.setForegroundColor(lineColor);
      g.setAlpha(lineColorAlpha);
      g.drawPath(arcPath);
      Utilities.dropLineStyle(g);
    }
  }

  @Override
  public void update() {
    // Half the stroke sticks out past the outline, but only when a line color is set.
    double extra = ((roundRectangle.getLineColor() == null) ? 0 : roundRectangle.getLineWidth() / 2.0);

    double x1 = roundRectangle.getX() - extra;
    double x2 = roundRectangle.getX() + roundRectangle.getWidth() + extra;
    double y1 = roundRectangle.getY() - extra;
    double y2 = roundRectangle.getY() + roundRectangle.getHeight() + extra;
    double[] points = new double[] { x1, y1, x2, y1, x2, y2, x1, y2 };
    Utilities.rotatePoints(points, roundRectangle.getRotation(), roundRectangle.getX(), roundRectangle.getY());
    Utilities.convertToAbsolute(points, roundRectangle.getGroup());
    Utilities.findBoundsOfPoints(bounds, points);

    createFillColor(roundRectangle.getFillColor());
    createLineColor(roundRectangle.getLineColor());

    // The previous path is released before it is replaced, because each Path holds an OS resource.
    if (arcPath != null && !arcPath.isDisposed()) {
      arcPath.dispose();
    }
    arcPath = new Path(null);

    // Each corner ellipse is twice the radius, capped so that two corners never overlap along a
    // side. Example: radius 10, width 15, height 40 gives aw 15, ah 20, awi 0 and ahi 20, so the
    // left and right corners meet.
    float aw = (float) Math.min(roundRectangle.getArcRadius(), roundRectangle.getWidth() / 2.0) * 2.0F;
    float ah = (float) Math.min(roundRectangle.getArcRadius(), roundRectangle.getHeight() / 2.0) * 2.0F;
    float awi = (float) roundRectangle.getWidth() - aw;
    float ahi = (float) roundRectangle.getHeight() - ah;
    // Quarter arcs run counter-clockwise from the top-left (90°) through bottom-left, bottom-right
    // and top-right. The straight sides are left to the path's joins between arcs and to close().
    arcPath.addArc(0, 0, aw, ah, 90, 90);
    arcPath.addArc(0, ahi, aw, ah, 180, 90);
    arcPath.addArc(awi, ahi, aw, ah, 270, 90);
    arcPath.addArc(awi, 0, aw, ah, 0, 90);
    arcPath.close();
  }

  // *********************************
  // Utility methods
  // *********************************

  private static final Set<String> RELEVANT_PROPERTIES = Utilities.createHashSet("x", "y", "Rotation", "Width",
          "Height", "Line Width", "Line Color", "Line Style", "Fill Color", "Radius");

  @Override
  public Set<String> getRelevantProperties() {
    return RELEVANT_PROPERTIES;
  }

  public boolean containsPoint(final int x, final int y) {
    return containsPoint(x, y, 0);
  }

  @Override
  public boolean containsPoint(final double xArg, final double yArg, final int delta) {
    // The hit radius is a circle capped by the smaller half-side, while the drawn corners cap
    // width and height separately.
    double cornerRadius = Math.min(roundRectangle.getArcRadius(),
            Math.min(roundRectangle.getHeight() / 2.0, roundRectangle.getWidth() / 2.0));

    double[] xy = new double[] { xArg, yArg };
    Utilities.convertToRelative(xy, roundRectangle.getGroup());
    Utilities.translatePoints(xy, -roundRectangle.getX(), -roundRectangle.getY());
    Utilities.rotatePoints(xy, -roundRectangle.getRotation(), 0, 0);
    double x = xy[0];
    double y = xy[1];
    // Fill without a line has only the caller's tolerance. Otherwise the tolerance is half the
    // stroke plus delta. Example: line width 4, delta 1 gives 3.
    double lineExtent = (lineColor == null && (fillColor != null || roundRectangle.getFillMaterial() != null))
            ? delta : roundRectangle.getLineWidth() / 2.0 + delta;

    // x1 to x2 is a large horizontal rect, y1 to y2 is a large vertical rect, inside of these two regions there are
    // defined four circle sectors that should be processed in a somewhat special way
    double x1 = cornerRadius;
    // x1..x2 and y1..y2 are the straight stretches between the corner centers.
    double x2 = roundRectangle.getWidth() - cornerRadius;
    double y1 = cornerRadius;
    double y2 = roundRectangle.getHeight() - cornerRadius;

    // Horizontal band: a filled shape hits across its full height, and an unfilled one only within
    // lineExtent of the top or bottom edge.
    if (x >= x1 && x < x2) {
      // 1. middle section
      if (y >= -lineExtent && y < roundRectangle.getHeight() + lineExtent) {
        if (fillColor != null || roundRectangle.getFillMaterial() != null) {
          return true;
        } else if (y < lineExtent || y > roundRectangle.getHeight() - lineExtent) {
          // not filled: only the border counts
          return true;
        } else {
          return false;
        }
      } else {
        return false;
      }
    } else if (y >= y1 && y < y2) {
      // 2. middle section
      if (x >= -lineExtent && x < roundRectangle.getWidth() + lineExtent) {
        // The same rule for the vertical band, with the left and right edges as the border.
        if (fillColor != null || roundRectangle.getFillMaterial() != null) {
          return true;
        } else if (x < lineExtent || x > roundRectangle.getWidth() - lineExtent) {
          return true;
        } else {
          return false;
        }
      } else {
        return false;
      }
    } else {
      // test sector
      double innerRadius = (fillColor != null || roundRectangle.getFillMaterial() != null) ? 0 : Math.max(0,
              cornerRadius - lineExtent);
      // The point is in a corner square, so its distance is measured from the nearest corner
      // center. A filled shape accepts a disc of radius cornerRadius + lineExtent, and an unfilled
      // one only a ring. Example: radius 10, line width 4, delta 0, no fill gives a ring of 8 ≤
      // range < 12.
      double outerRadius = cornerRadius + lineExtent;
      double centerX = x < x1 ? x1 : x2;
      double centerY = y < y1 ? y1 : y2;
      double range = Math.hypot(x - centerX, y - centerY);
      if (range < outerRadius && range >= innerRadius) {
        return true;
      } else {
        return false;
      }
    }
  }

  @Override
  public void dispose() {
    super.dispose();
    // Releases the outline path on top of the inherited cleanup.
    if (arcPath != null && !arcPath.isDisposed()) {
      arcPath.dispose();
    }
  }
}
