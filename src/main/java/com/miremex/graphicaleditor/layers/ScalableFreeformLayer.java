/*
 * A freeform layer that draws its children magnified by a scale, set directly or through zoom
 * changes. Painting scales the Graphics before the children are drawn. Repaint requests in child
 * coordinates are scaled the same way before they reach the parent.
 */
package com.miremex.graphicaleditor.layers;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;

import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ScalableFigure;
import org.eclipse.draw2d.geometry.Rectangle;

public class ScalableFreeformLayer extends FreeformLayer implements ZoomListener, ScalableFigure {
  private double scale = 1;

  public ScalableFreeformLayer() {
  }

  public double getScale() {
    return scale;
  }

  public void setScale(double scale) {
    if (scale != this.scale) {
      this.scale = scale;
      repaint();
    }
  }

  public void zoomChanged(double zoom) {
    setScale(zoom);
  }

  protected void paintClientArea(Graphics graphics) {
    // The clip is set before scaling, so it is in unscaled pixels.
    graphics.clipRect(getBounds().getCropped(getInsets()));
    if (scale != 1)
      graphics.scale(scale);
    graphics.pushState();
    paintChildren(graphics);
    graphics.popState();
  }

  protected void paintChildren(Graphics graphics) {
    Rectangle clip = Rectangle.SINGLETON;
    for (int i = 0; i < getChildren().size(); i++) {
      IFigure child = (IFigure) getChildren().get(i);
      // Skips hidden children and those outside the current clip.
      if (!child.isVisible() || !child.intersects(graphics.getClip(clip)))
        continue;
      graphics.clipRect(child.getBounds());
      child.paint(graphics);
      // Removes the per-child clip by returning to the state pushed before the loop.
      graphics.restoreState();
    }
  }

  public Rectangle getClientArea(Rectangle rect) {
    super.getClientArea(rect);
    return rect;
  }

  /**
   * Children's coordinates are relative to this layer rather than to the canvas.
   */
  public boolean isCoordinateSystem() {
    return true;
  }

  public void repaint() {
    super.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
  }

  /**
   * Converts the rectangle with the current scale and adds one pixel to width and height to cover
   * rounding.
   */
  public void repaint(int x, int y, int w, int h) {
    super.repaint(Utilities.getScaled(x, scale), Utilities.getScaled(y, scale),
            Utilities.getScaled(w, scale) + 1, Utilities.getScaled(h, scale) + 1);
  }
}
