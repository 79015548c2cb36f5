/*
 * Draws the marker for a view area: an icon at its top-left corner, kept at a constant screen size
 * by undoing the zoom, plus a one-pixel outline of the area drawn solid and then dashed. The
 * figure listens for zoom changes, stores the factor and runs update again. Hit testing accepts
 * only points on a 20-unit square at the icon, not on the outlined area. update hides the figure
 * inside embedded object figures and sizes its bounds to the area plus half a unit on each side.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.model.EmbeddedObjectFigure;
import com.miremex.objectmodel.elements.graphical.shapes.ViewArea;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class ViewAreaFigure extends AbstractFigure implements ZoomListener {
  private static final Set<String> RELEVANT_PROPERTIES = Utilities.createHashSet("x", "y", "Width", "Height");
  protected ViewArea area;
  /**
   * Set by zoomChanged. Scaling by 1/zoom while multiplying sizes and offsets by zoom keeps
   * strokes and the icon at screen size.
   */
  private double zoom = 1.0;

  public ViewAreaFigure(final ViewArea area) {
    this.area = area;
  }

  @Override
  public void paint(final Graphics g) {
    // Alpha is set before drawing, because paintFigure restores state partway through.
    g.setAlpha(getAlpha());
    paintFigure(g);
  }

  @Override
  public void paintFigure(final Graphics g) {
    g.translate((float) area.getX(), (float) area.getY());
    g.scale(1 / zoom);
    g.setAntialias(SWT.ON);
    g.setLineWidth(1);
    g.setLineStyle(SWT.LINE_SOLID);

    Path path = FigureConstants.VIEWAREA_PATH;
    Rectangle rec = FigureConstants.VIEWAREA_OVAL_RECTANGLE;

    // On the "carbon" window system a pre-angled path and matching oval are used. Elsewhere the
    // shared path is shifted by 2,2 and rotated 135°.
    if ("carbon".equals(Platform.getWS())) {
      path = FigureConstants.VIEWAREA_ANGLED_PATH;
      rec = FigureConstants.VIEWAREA_OVAL_RECTANGLE_A;
    } else {
      g.translate(2, 2);
      g.rotate(135);
    }

    g.setBackgroundPattern(FigurePatterns.VIEWAREA.getPattern(getAlpha()));
    g.fillPath(path);
    g.setForegroundColor(FigureColors.VIEAREA_COLOR1.getColor(isIgnored()));
    g.setBackgroundColor(FigureColors.VIEAREA_COLOR1.getColor(isIgnored()));

    g.drawPath(path);
    g.fillOval(rec);
    g.drawOval(rec);

    // Returns g to its last pushed state, undoing the icon's translation, scale and rotation along
    // with other settings. Alpha and the area transform are therefore applied again.
    g.restoreState();
    g.setAlpha(getAlpha());

    g.translate((float) area.getX(), (float) area.getY());
    g.scale(1 / zoom);
    // The half-unit offset puts a one-pixel line on pixel centers rather than splitting it across
    // two pixels.
    g.translate(0.5f, 0.5f);
    g.setLineWidth(1);

    // Multiplied by zoom to cancel the 1/zoom scale. Example: width 200, zoom 2 gives 400, which
    // draws as 200 units with a one-pixel line.
    float w = (float) (area.getWidth() * zoom);
    float h = (float) (area.getHeight() * zoom);

    Path rect = new Path(Display.getCurrent());
    rect.addRectangle(0, 0, w, h);

    g.setLineStyle(SWT.LINE_SOLID);
    g.setForegroundColor(FigureColors.VIEAREA_COLOR1.getColor(isIgnored()));
    g.drawPath(rect);

    // The dashed pass over the solid one gives an outline in two alternating colors.
    g.setLineStyle(SWT.LINE_DASH);
    g.setForegroundColor(FigureColors.VIEAREA_COLOR2.getColor(isIgnored()));
    g.drawPath(rect);
    rect.dispose();

    // Resets the dash style so it does not stay set on g.
    Utilities.dropLineStyle(g);
  }

  @Override
  public void update() {
    // do not show view areas that are placed into objects
    setVisible(!(this.getParent() instanceof EmbeddedObjectFigure)
            && !(this.getParent() instanceof EmbeddedObjectPresentationFigure));

    // Half a unit on each side covers the outline's stroke.
    double border = 0.5;
    double x1 = area.getX() - border;
    double y1 = area.getY() - border;

    double x2 = area.getX() + border + area.getWidth();
    double y2 = area.getY() + border + area.getHeight();

    double[] points = new double[] { x1, y1, x2, y1, x2, y2, x1, y2 };
    Utilities.findBoundsOfPoints(bounds, points);
  }

  @Override
  public Set<String> getRelevantProperties() {
    return RELEVANT_PROPERTIES;
  }

  public boolean containsPoint(final int x, final int y) {
    return containsPoint(x, y, 0);
  }

  @Override
  public boolean containsPoint(final double x, final double y, final int delta) {
    // The local offset is scaled into screen units, so the 20-unit icon square holds at any zoom.
    // Example: zoom 2 and a point 8 units right of x give 16, which is inside.
    double fx = Utilities.doubleToInteger((x - area.getX()) * zoom);
    double fy = Utilities.doubleToInteger((y - area.getY()) * zoom);

    // test the marker icon area
    if (fx >= -delta && fx < delta + 20 && fy >= -delta && fy < delta + 20) {
      return true;
    }

    return false;
  }

  @Override
  public void zoomChanged(final double zoomNew) {
    // Stores the new factor and runs update again.
    this.zoom = zoomNew;
    update();
  }

  @Override
  public boolean isIgnored() {
    return ModelUtilities.isIgnored(area);
  }
}
