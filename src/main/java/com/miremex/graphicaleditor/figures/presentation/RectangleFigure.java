/*
 * Draws a model rectangle and hit-tests it in the rectangle's local frame, which has its origin at
 * the rectangle's x/y and its axes turned by the rectangle's rotation. update() works out the
 * rotated, group-adjusted bounds and creates the fill and line colors that paintFigure and
 * containsPoint then read. Painting fills first and strokes second, and each step picks a material
 * pattern over a plain color. Hit testing maps the query point back into the local frame and
 * checks it against a border band, the whole stroked outline or the bare fill area, depending on
 * which of fill and line are set.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class RectangleFigure extends AbstractShapeFigure {
  protected Rectangle rectangle;

  public RectangleFigure(final Rectangle rectangle) {
    super(rectangle);
    this.rectangle = rectangle;
  }

  @Override
  public void paintFigure(final Graphics g) {
    // The path is built at 0,0, so translating first and then rotating turns the rectangle about
    // its top-left corner, the same pivot update and containsPoint use.
    g.translate((float) rectangle.getX(), (float) rectangle.getY());

    g.rotate(Utilities.getFixed45Angle(rectangle.getRotation()));

    g.setAntialias(SWT.ON);

    // A new path is built on every paint and disposed at the end, since an SWT Path holds an OS
    // resource.
    Path path = new Path(Display.getCurrent());
    path.addRectangle(0, 0, (float) rectangle.getWidth(), (float) rectangle.getHeight());

    // A fill material takes precedence over a fill color; with neither, the inside stays empty.
    if (rectangle.getFillMaterial() != null) {
      g.setBackgroundPattern(Utilities.getPatternForMaterial(rectangle.getFillMaterial(), getAlpha()));
      g.fillPath(path);
    } else if (fillColor != null) {
      g.setBackgroundColor(fillColor);
      g.setAlpha(fillColorAlpha);
      g.fillPath(path);
    }

    g.setLineAttributes(new LineAttributes((float) rectangle.getLineWidth()));

    if (rectangle.getLineMaterial() != null) {
      g.setForegroundPattern(Utilities.getPatternForMaterial(rectangle.getLineMaterial(), getAlpha()));
      g.drawPath(path);
    } else if (lineColor != null) {
      // The dash style applies only to the color branch and is reset by dropLineStyle right after
      // drawing so it does not stay set on g.
      Utilities.applyLineStyle(g, rectangle.getLineStyle(), rectangle.getLineWidth());
      g.setForegroundColor(lineColor);
      g.setAlpha(lineColorAlpha);
      g.drawPath(path);
      Utilities.dropLineStyle(g);
    }

    path.dispose();
  }

  @Override
  public void update() {
    // The stroke is centred on the outline, so half the line width sticks out on every side, but
    // only when a line color exists. Example: x 10, width 100, line width 4 gives x1 8 and x2 112.
    double extra = ((rectangle.getLineColor() == null) ? 0 : rectangle.getLineWidth() / 2.0);
    double x1 = rectangle.getX() - extra;
    double x2 = rectangle.getX() + rectangle.getWidth() + extra;
    double y1 = rectangle.getY() - extra;
    double y2 = rectangle.getY() + rectangle.getHeight() + extra;
    double[] points = new double[] { x1, y1, x2, y1, x2, y2, x1, y2 };

    // Corners are rotated about x/y, then made absolute through the owning group, and only then
    // boxed, so the bounds enclose the rotated shape.
    Utilities.rotatePoints(points, rectangle.getRotation(), rectangle.getX(), rectangle.getY());
    Utilities.convertToAbsolute(points, rectangle.getGroup());
    Utilities.findBoundsOfPoints(bounds, points);

    createFillColor(rectangle.getFillColor());
    createLineColor(rectangle.getLineColor());
  }

  // *********************************
  // Utility methods
  // *********************************

  private static final Set<String> RELEVANT_PROPERTIES = Utilities.createHashSet("x", "y", "Rotation", "Width",
          "Height", "Line Width", "Line Color", "Line Style", "Fill Color");

  @Override
  public Set<String> getRelevantProperties() {
    return RELEVANT_PROPERTIES;
  }

  /**
   * Integer overload that tests with no tolerance.
   */
  public boolean containsPoint(final int x, final int y) {
    return containsPoint(x, y, 0);
  }

  @Override
  public boolean containsPoint(final double xArg, final double yArg, final int delta) {
    // Undoes update's transforms in reverse order: group, then translation, then rotation, leaving
    // the point in unrotated local coordinates.
    double[] xy = new double[] { xArg, yArg };
    Utilities.convertToRelative(xy, rectangle.getGroup());
    Utilities.translatePoints(xy, -rectangle.getX(), -rectangle.getY());
    Utilities.rotatePoints(xy, -rectangle.getRotation(), 0, 0);
    double x = xy[0];
    double y = xy[1];
    // Half the stroke width plus the caller's tolerance.
    double lineWidth = rectangle.getLineWidth() / 2.0 + delta;

    // With no fill, only the band around the outline counts: inside the outer box but not inside
    // the inner one. Example: width 100, line width 4, delta 0 gives a half-width of 2, so x 1, y
    // 50 hits and x 50, y 50 misses.
    if (fillColor == null && rectangle.getFillMaterial() == null) {
      // Only line, check border
      if (x >= -lineWidth && x < rectangle.getWidth() + lineWidth &&
              y >= -lineWidth && y < rectangle.getHeight() + lineWidth &&
              (!(x >= lineWidth && x < rectangle.getWidth() - lineWidth && y >= lineWidth && y < rectangle.getHeight()
                      - lineWidth))) {
        return true;
      } else {
        return false;
      }
    } else if (lineColor != null) {
      // Both line and fill
      if (x >= -lineWidth && x < rectangle.getWidth() + lineWidth &&
              y >= -lineWidth && y < rectangle.getHeight() + lineWidth) {
        return true;
      } else {
        return false;
      }
    } else {
      // Only fill
      if (x >= -delta && x < rectangle.getWidth() + delta &&
              y >= -delta && y < rectangle.getHeight() + delta) {
        // Fill only: the plain rectangle, widened by delta alone because no stroke is drawn.
        return true;
      } else {
        return false;
      }
    }
  }
}
