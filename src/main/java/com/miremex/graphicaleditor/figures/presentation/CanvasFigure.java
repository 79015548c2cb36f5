/*
 * Draws a canvas area as its rectangle outline with a light grey grid every 10 units, in the
 * canvas's translated and rotated frame. update sets the figure bounds to the box around the
 * rotated corners in absolute coordinates, and containsPoint inverts the same transform for hit
 * testing.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.shapes.Canvas;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class CanvasFigure extends AbstractShapeFigure
{
  protected static final Set<String> relevantProperties = Utilities.createHashSet(new String[] { "x", "y", "Width", "Height", "Rotation" });

  private Canvas canvas;

  public CanvasFigure(Canvas av)
  {
    super(av);
    canvas = av;
  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Figure#paintFigure(org.eclipse.draw2d.Graphics)
   */
  @Override
  protected void paintFigure(Graphics g)
  {
    g.translate((float)canvas.getX(), (float)canvas.getY());
    g.rotate(Utilities.getFixed45Angle(canvas.getRotation()));

    g.setAntialias(SWT.ON);

    // The path and the colour are created for each paint and disposed at its end;
    // Display.getCurrent() ties them to the UI thread's display.
    Path path = new Path(Display.getCurrent());

    path.addRectangle(0, 0, (float)canvas.getWidth(), (float)canvas.getHeight());
    int step = 10;
    // Sizes are truncated to whole units for the grid.
    int height = (int)canvas.getHeight();
    int width = (int)canvas.getWidth();
    // Grid lines run at multiples of 10 up to the larger side, each drawn only if it lies inside
    // its own dimension: width 25 and height 12 give verticals at 10 and 20 and one horizontal at
    // 10.
    for (int i = step; i < Math.max(width, height); i += step)
    {
      if (i < width)
      {
        path.moveTo(i, 0);
        path.lineTo(i, height);
      }
      if (i < height)
      {
        path.moveTo(0, i);
        path.lineTo(width, i);
      }
    }
    Color color = new Color(path.getDevice(), 210, 210, 210);
    g.setForegroundColor(color);
    g.setLineWidth(1);
    g.drawPath(path);
    path.dispose();
    color.dispose();
  }

  @Override
  public void update()
  {
    double x1 = canvas.getX();
    double x2 = canvas.getX() + canvas.getWidth();
    double y1 = canvas.getY();
    double y2 = canvas.getY() + canvas.getHeight();
    // Corners of the unrotated rectangle, rotated about its top-left and enclosed in an absolute
    // bounding box.
    double[] points = new double[] {x1, y1, x2, y1, x2, y2, x1, y2};
    Utilities.rotatePoints(points, canvas.getRotation(), canvas.getX(), canvas.getY());
    Utilities.convertToAbsolute(points, canvas.getGroup());
    Utilities.findBoundsOfPoints(this.bounds, points);
  }

  public boolean containsPoint(int x, int y)
  {
    return containsPoint(x, y, 0);
  }

  @Override
  public boolean containsPoint(double x, double y, int hitSpot)
  {
    double currentX = x;
    double currentY = y;

    double[] points = new double[] {currentX, currentY};
    Canvas av = canvas;
    // Undoes group placement, moves the canvas origin to (0,0), then un-rotates; the test is
    // half-open and widened by hitSpot on each side.
    Utilities.convertToRelative(points, av.getGroup());

    Utilities.translatePoints(points, -av.getX(), -av.getY());
    Utilities.rotatePoints(points, -av.getRotation(), 0, 0);
    if ((points[0] >= -hitSpot && points[0] < av.getWidth() + hitSpot) && (points[1] >= -hitSpot && points[1] < av.getHeight() + hitSpot))
    {
      return true;
    }
    return false;
  }

  @Override
  public Set<String> getRelevantProperties()
  {
    return relevantProperties;
  }

}
