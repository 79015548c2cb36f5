/*
 * Paints a background grid and coordinate axes. Grid lines are placed in model units spaced by
 * spacing and converted to device pixels with the current zoom, and only lines across the clip
 * rectangle are drawn. Every fifth line is darker. zoomChanged picks a spacing suited to the zoom,
 * and the two visibility flags decide whether the grid, the axes or both are drawn.
 */
package com.miremex.graphicaleditor.layers;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.util.ColorTools;

import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class GridLayer extends FreeformLayer implements ZoomListener {
  public static final int DEFAULT_SPACING = 10;

  /**
   * Paired by index: the first threshold the zoom reaches selects the spacing at the same index.
   */
  private static final int[] zoomSpacings = {1, 5, 10, 20, 40};
  private static final double[] zoomThresholds = {5, 2, 1, .5, .25};
  private static final Color lightColor = ColorTools.createColor(new RGB(224, 224, 224));
  private static final Color paleColor = ColorTools.createColor(new RGB(240, 240, 240));
  private static final Color axisColor = ColorTools.createColor(new RGB(174, 174, 174));
  private static final Color darkAxisColor = ColorTools.createColor(new RGB(64, 64, 64));

  private static final int unusedValue = 1;
  private static final int[] emptyArray = new int[0];

  protected int spacing = DEFAULT_SPACING;
  private double zoom = 1;
  private boolean gridVisible = true;
  private boolean axesVisible = true;


  public GridLayer() {
  }

  /**
   * The layer claims no size of its own, so it does not enlarge the freeform extent.
   */
  public Dimension getPreferredSize(int wHint, int hHint) {
    return new Dimension();
  }

  protected void paintFigure(Graphics graphics) {
    paintGrid(graphics);
  }

  protected void paintGrid(Graphics graphics) {
    Rectangle clipRect = graphics.getClip(Rectangle.SINGLETON);

    if (isGridVisible()) {
      graphics.setAntialias(SWT.OFF);
      graphics.setLineStyle(SWT.LINE_SOLID);
      graphics.setLineWidth(1);

      double reciprocalZoom = 1 / zoom;

      // Drawing vertical lines
      int startX = Utilities.getScaled(clipRect.x, reciprocalZoom) / spacing;
      startX -= 1;  // Add one more spacing at the beginning to avoid missing lines
      startX *= spacing;
      // Covers the clip width plus two spacings and one pixel, so a line just past the right edge
      // is still drawn.
      int stopX = startX + Utilities.getScaled(clipRect.width, reciprocalZoom) + 2 * spacing + 1;
      // Line index along the axis, advanced modulo 5. A line where it is 0 gets lightColor; the
      // rest get paleColor.
      int spacingI = startX / spacing;
      for (int x = startX; x < stopX; x += spacing) {
        // The line at 0 is left for the axis.
        if (x != 0) {
          int scaledX = Utilities.getScaled(x, zoom);
          graphics.setForegroundColor(spacingI == 0 ? lightColor : paleColor);
          graphics.drawLine(scaledX, clipRect.y, scaledX, clipRect.y + clipRect.height);
        }
        spacingI = (spacingI + 1) % 5;
      }

      // Drawing horizontal lines
      int startY = Utilities.getScaled(clipRect.y, reciprocalZoom) / spacing;
      startY -= 1;
      startY *= spacing;
      int stopY = startY + Utilities.getScaled(clipRect.height, reciprocalZoom) + 2 * spacing + 1;
      spacingI = startY / spacing;
      for (int y = startY; y < stopY; y += spacing) {
        if (y != 0) {
          int scaledY = Utilities.getScaled(y, zoom);
          graphics.setForegroundColor(spacingI == 0 ? lightColor : paleColor);
          graphics.drawLine(clipRect.x, scaledY, clipRect.x + clipRect.width, scaledY);
        }
        spacingI = (spacingI + 1) % 5;
      }

      // With the grid on and the axes off, the axes are still drawn, in the lighter axisColor.
      if (!isAxesVisible()) {
        graphics.setForegroundColor(axisColor);
        graphics.drawLine(0, clipRect.y, 0, clipRect.y + clipRect.height);
        graphics.drawLine(clipRect.x, 0, clipRect.x + clipRect.width, 0);
      }

    }

    // Drawn last, so the axes lie on top of the grid.
    if (isAxesVisible()) {
      graphics.setForegroundColor(darkAxisColor);
      graphics.drawLine(0, clipRect.y, 0, clipRect.y + clipRect.height);
      graphics.drawLine(clipRect.x, 0, clipRect.x + clipRect.width, 0);
    }
  }


  public void setSpacing(int spacing) {
    // Non-positive and unchanged values are ignored.
    if (spacing > 0 && spacing != this.spacing) {
      this.spacing = spacing;
      repaint();
    }
  }

  public int getSpacing() {
    return spacing;
  }

  /**
   * Zoom 1.5 fails thresholds 5 and 2 and meets 1, giving spacing 10. A zoom below 0.25 matches no
   * threshold and keeps the previous spacing. No repaint is requested here.
   */
  public void zoomChanged(double zoom) {
    this.zoom = zoom;
    for (int i = 0; i < zoomSpacings.length; i++) {
      if (zoom >= zoomThresholds[i]) {
        spacing = zoomSpacings[i];
        break;
      }
    }
  }

  public boolean isGridVisible() {
    return gridVisible;
  }

  public void setGridVisible(boolean gridVisible) {
    this.gridVisible = gridVisible;
  }

  public boolean isAxesVisible() {
    return axesVisible;
  }

  public void setAxesVisible(boolean axesVisible) {
    this.axesVisible = axesVisible;
  }
}
