/*
 * Draws a vertical color bar for a density map, with a labeled scale beside it. update() renders
 * the gradient offscreen into the renderer, one horizontal line per unit of height, and sets the
 * figure bounds with margins for the labels. Each line's color comes from the map's color scheme,
 * running from critical density at the top toward zero at the bottom. paintFigure translates to
 * the map's position, paints that image, cancels the parent zoom, then draws a frame and seven
 * labeled ticks. zoomChanged stores the zoom (at least 1) and reruns update, and dispose releases
 * the renderer.
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphics3d.Graphics2DRenderer;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DencityMapColorSchemeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMap;

import java.awt.Color;
import java.awt.Graphics2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class DensityMapFigure extends AbstractFigure implements Disposable, ZoomListener {
  private DensityMap densityMap;
  /**
   * Last zoom passed to zoomChanged, never below 1; paintFigure scales by its inverse and
   * multiplies coordinates back by it, so positions follow the zoom while text and line widths do
   * not.
   */
  private double zoomLevel = 1;
  /**
   * Holds the offscreen gradient built by update and painted by paintFigure; released in dispose.
   */
  protected final Graphics2DRenderer renderer = new Graphics2DRenderer();

  @Override
  public Set<String> getRelevantProperties() {
    return relevantProperties;
  }


  public DensityMapFigure(DensityMap densityMap) {
    super(densityMap);
    this.densityMap = densityMap;
  }

  @Override
  protected void paintFigure(Graphics graphics) {
    // A temporary GC is used only to measure label height so each label can be centered on its
    // tick; it is disposed at once.
    GC gc = new GC(Display.getCurrent());
    Point p = gc.textExtent("1.50");
    gc.dispose();

    graphics.setAntialias(SWT.ON);

    // paint image
    graphics.translate((float)densityMap.getX(), (float)densityMap.getY());
    renderer.paintRenderedImage(graphics);
    // Applied after the image is painted, so only the frame, ticks and labels are drawn at
    // unzoomed size.
    graphics.scale(1.0/zoomLevel); // takes into account zooming of parent

    // scale
    Path scale = new Path(null);

    // Six divisions give seven ticks, i = 0..6; e.g. critical density 1.2, height 120, zoom 1: i=0
    // is labeled "1.20" at y 0, i=3 "0.60" at y 60, i=6 "0.00" at y 120.
    int divisions = 6;
    double criticalDensity = densityMap.getCriticalDensity();
    for (int i = 0; i <= divisions; i++) {
      // Each tick runs from the left edge to 4 past the right edge, and its label starts 5 further
      // right.
      float x = (float)(densityMap.getWidth()* zoomLevel + 4);
      float y = (float)(densityMap.getHeight() * zoomLevel * i / divisions);
      int tx = (int)x + 5;
      // Subtracting half the measured text height centers the label vertically on the tick.
      int ty = (int)(y - p.y/2);
      String str = decimalFormat.format((criticalDensity / divisions) * (divisions - i));
      scale.moveTo(0, y);
      scale.lineTo(x, y);
      graphics.drawText(str, tx, ty);
    }
    int x0 = (int)(densityMap.getWidth() * zoomLevel);
    int y0 = (int)(densityMap.getHeight() * zoomLevel);
    // Antialiasing is turned off for the frame and ticks so the one-pixel lines stay sharp.
    graphics.setAntialias(SWT.OFF);
    graphics.drawRectangle(0, 0, x0, y0);
    graphics.drawPath(scale);
    scale.dispose();
  }

  @Override
  public void update() {
    final int width = (int)densityMap.getWidth();
    final int height = (int)densityMap.getHeight();
    // The offscreen image is sized to the map's width and height truncated to int, and the
    // gradient is drawn into it before rendering.
    renderer.prepareRendering(width, height);
    drawColorBar(renderer.getGraphics2D());
    renderer.renderImage(isIgnored());

    // Zoom is fixed at 1 here, so bounds stay in model units. Only the label margin dx shrinks
    // with zoomLevel: 35/1+5 = 40 at zoom 1, and (int)(17.5+5) = 22 at zoom 2.
    double zoom = 1;
    double scaledWidth = densityMap.getWidth() * zoom;
    double scaledHeight = densityMap.getHeight() * zoom;
    int mx = 5;
    int my = 10;
    int dx = (int)(35 / zoomLevel + mx);
    int dy = 10 + my;
    // Bounds reach 5 left of the map and 10 above and below it, so half-height labels on the top
    // and bottom ticks fit.
    bounds.x = (int)Math.round(densityMap.getX() * zoom) - mx;
    bounds.y = (int)Math.round(densityMap.getY() * zoom) - my;
    bounds.width = (int)Math.floor(scaledWidth) + dx;
    bounds.height = (int)Math.floor(scaledHeight) + dy;
  }
  @Override
  public void zoomChanged(double level) {
    // Levels below 1 are stored as 1, so the inverse scaling in paintFigure never enlarges the
    // scale.
    zoomLevel = Math.max(level, 1);
    update();
  }

  @Override
  public void dispose() {
    renderer.dispose();
  }

  /**
   * Hue is 240^(1 - d/(1.5*critical)), clamped to [0,160] and turned into a fraction of a turn.
   * For d=0 it is 240, clamped to 160; for d=critical it is about 6.2; for d=1.5*critical it is 1.
   * Most of the hue range therefore falls on low densities.
   */
  private Color logarithmicColor(double density) {
    float t = 160;
    Color color = null;
    float h = (float)Math.pow(240, 1 - density/(1.5 * densityMap.getCriticalDensity()));
    float a = 1;
    if (h < 0) {
      h=0;
    }
    if (h > t) {
      h = t;
    }
    h = h/255.0f;
    color = hsvToColor(h, 1.0f, 1.0f, a);
    return color;
  }

  /**
   * Hue falls linearly from 160 at zero density to 0 at critical density, clamped outside that
   * range; e.g. critical 2, density 1 gives 80, so h = 80/255.
   */
  private Color linearColor(double density) {
    float t = 160;
    Color color = null;
    float h = (float)(t * (1 - density/densityMap.getCriticalDensity()));
    float a = 255;
    if (h < 0) {
      h=0;
    }
    if (h > t) {
      h = t;
    }
    h = h/255.0f;
    color = hsvToColor(h, 1.0f, 1.0f, a);
    return color;
  }

  /**
   * Converts hue (a fraction of a full turn, wrapped by dropping its integer part), saturation and
   * value to RGB, rounding each channel by adding 0.5 before truncating. The result is always
   * opaque; zero saturation gives gray.
   */
  private Color hsvToColor(float h, float s, float v, float a)
  {
    int red = 0;
    int blue = 0;
    int green = 0;
    if (s == 0) {
      red = (int)(v * 255.0f + 0.5f);
      green = red;
      blue = red;
    }
    else {
      // the color wheel consists of 6 sectors. Figure out which sector you're in.
      float sectorPos = (float)(h - Math.floor(h)) * 6.0f;
      // sectorPos lies in [0,6), so the sector is 0..5. E.g. h = 80/255 gives sectorPos about
      // 1.88, so sector 1 with fraction 0.88; q is about 0.12, giving red 30, green 255, blue 0.
      int sectorNumber = (int)sectorPos;
      // get the fractional part of the sector
      float fractionalSector = sectorPos - (float)(Math.floor(sectorPos));
      // calculate values for the three axes of the color.
      float p = v * (1.0f - s);
      float q = v * (1.0f - (s * fractionalSector));
      float t = v * (1.0f - (s * (1.0f - fractionalSector)));
      // assign the fractional colors to r, g, and b
      // based on the sector the angle is in.
      switch (sectorNumber)
      {
        case 0:
          red = (int)(v * 255.0f + 0.5f);
          green = (int)(t * 255.0f + 0.5f);
          blue = (int)(p * 255.0f + 0.5f);
          break;
        case 1:
          red = (int)(q * 255.0f + 0.5f);
          green = (int)(v * 255.0f + 0.5f);
          blue = (int)(p * 255.0f + 0.5f);
          break;
        case 2:
          red = (int)(p * 255.0f + 0.5f);
          green = (int)(v * 255.0f + 0.5f);
          blue = (int)(t * 255.0f + 0.5f);
          break;
        case 3:
          red = (int)(p * 255.0f + 0.5f);
          green = (int)(q * 255.0f + 0.5f);
          blue = (int)(v * 255.0f + 0.5f);
          break;
        case 4:
          red = (int)(t * 255.0f + 0.5f);
          green = (int)(p * 255.0f + 0.5f);
          blue = (int)(v * 255.0f + 0.5f);
          break;
        case 5:
          red = (int)(v * 255.0f + 0.5f);
          green = (int)(p * 255.0f + 0.5f);
          blue = (int)(q * 255.0f + 0.5f);
          break;
      }
    }
    return new Color(red, green, blue, 0xFF);
  }

  /**
   * Picks the hue mapping for the map's color scheme; any scheme other than the two handled falls
   * back to logarithmic.
   */
  private Color colorFor(double density) {
    DencityMapColorSchemeEnum scheme = densityMap.getColorScheme();
    switch (scheme) {
      case LOGARITHMIC:
        return logarithmicColor(density);
      case LINEAR:
        return linearColor(density);
    }
    return logarithmicColor(density);
  }

  /**
   * Draws one 1-pixel horizontal line per row, starting at critical density on row 0 and lowering
   * density by critical/height per row. E.g. height 100, critical 2: k = 0.02, row 50 gets density
   * 1 and row 99 gets 0.02.
   */
  private void drawColorBar(Graphics2D g) {
    double x0 = 0.0;
    double y0 = 0.0;
    double x1 = x0 + densityMap.getWidth();
    double y1 = y0 + densityMap.getHeight();
    double d = densityMap.getCriticalDensity();
    double k = densityMap.getCriticalDensity() / densityMap.getHeight();
    double y;
    for (y = y0; y < y1; y+=1) {
      Color color = colorFor(d);
      int alpha = color.getAlpha();
      if (alpha != 0) // any non-transparent color becomes opaque
        alpha = 0xFF;
      g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha));
      g.drawLine((int)x0, (int)y, (int)x1, (int)y);
      d -= k;
    }
  }

  /**
   * The English symbols keep a dot as the decimal separator whatever the default locale; labels
   * always show two decimals.
   */
  private static final DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
  /**
   * Names of the model properties this figure reports through getRelevantProperties.
   */
  private static final Set<String> relevantProperties = Utilities.createHashSet(new String[]{
    "x",
    "y",
    "Width",
    "Height",
    "Density Map Color Scheme",
    "Critical Density",
    "Rotation"
  });
}
