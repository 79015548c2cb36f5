/*
 * Shows a model text element by drawing its lines once into an offscreen image with AWT fonts,
 * then painting that image at the text's position and rotation. update() compares the font, text,
 * alignment, color and ignored state with cached copies, re-measures or re-renders only when
 * something changed, and then rebuilds the bounds from one box per line. The cached line widths,
 * line height, widest line and alignment are shared by painting, bounds and hit testing, so update
 * must run before paint or containsPoint give current results. Text that measures zero width is
 * replaced by the element's name in angle brackets.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphics3d.Graphics2DRenderer;
import com.miremex.objectmodel.elements.graphical.Font;
import com.miremex.objectmodel.elements.graphical.shapes.AlignmentEnum;
import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;

public class TextFigure extends AbstractShapeFigure {
  // *********************************
  // Fields
  // *********************************

  private Text text;
  /**
   * The text actually drawn: the model text, or "<name>" when that measures zero width.
   */
  private String content;
  /**
   * The width of each drawn line in order; containsPoint and the bounds loop walk it line by line.
   */
  private double[] lineWidths;
  /**
   * font, color and alignment are the model values last applied, used by update to detect changes.
   */
  private Font font;
  private Integer color;
  private AlignmentEnum alignment;
  /**
   * The width of the widest line, which sets the image width and the reference for alignment.
   */
  private double maxLineWidth;
  /**
   * lineHeight times the number of lines.
   */
  private double textHeight;
  private Color awtColor;
  private java.awt.Font awtFont;
  /**
   * Both are taken from the metrics of "A" and reused for every line.
   */
  private double ascent;
  private double lineHeight;
  private final Graphics2DRenderer renderer = new Graphics2DRenderer();
  /**
   * The ignored state last rendered with; renderImage receives this flag, so a change forces a
   * re-render.
   */
  private boolean ignored;

  // *********************************
  // Constructor
  // *********************************

  public TextFigure(final Text text) {
    super(text);
    this.text = text;
  }

  // *********************************
  // Plumbing: painting, updating, etc
  // *********************************

  /**
   * Paints text.
   */
  @Override
  public void paintFigure(final Graphics g) {
    g.setAntialias(SWT.ON);

    // Lines are aligned inside an image maxLineWidth wide, while x/y is the anchor. A centred
    // image shifts back by half of that width and a right-aligned one by all of it.
    double alignmentOffset = 0.0;
    if (alignment == AlignmentEnum.CENTER) {
      alignmentOffset = maxLineWidth / 2;
    } else if (alignment == AlignmentEnum.RIGHT) {
      alignmentOffset = maxLineWidth;
    }

    float rad = (float) Math.toRadians(text.getRotation());
    // The shift follows the rotated x-axis. Example: right-aligned, maxLineWidth 80, rotation 90
    // moves the origin to (x, y - 80).
    g.translate((float) (text.getX() - alignmentOffset * Math.cos(rad)), (float) (text.getY() - alignmentOffset
            * Math.sin(rad)));

    g.rotate(text.getRotation());

    Integer color = text.getColor();
    if (color != null) {
      // The text color's alpha is scaled by the figure alpha. Example: 128 and 128 gives 64. With
      // no color nothing is painted.
      g.setAlpha((int) (1.0 * Utilities.getAlphaOfColor(color) * getAlpha() / 255.0));
      renderer.paintRenderedImage(g);
    }
  }

  // *********************************
  // Utility methods
  // *********************************

  private static final Set<String> RELEVANT_PROPERTIES = Utilities.createHashSet("x", "y", "Rotation", "Width",
          "Height", "Color", "Font", "Text", "Alignment");

  @Override
  public Set<String> getRelevantProperties() {
    return RELEVANT_PROPERTIES;
  }

  /**
   * Rebuilds the AWT font and its metrics, then re-measures the text.
   * 
   * @param frc
   */
  private void updateFont(FontRenderContext frc) {
    font = text.getFont();
    awtFont = new java.awt.Font(font.getName(), font.getStyle(), font.getSize());
    // A default context with an identity transform, antialiasing on and no fractional metrics.
    if (frc == null) {
      frc = new FontRenderContext(new AffineTransform(), true, false);
    }
    ascent = awtFont.getLineMetrics("A", frc).getAscent();
    lineHeight = awtFont.getLineMetrics("A", frc).getHeight();
    // Measuring reads awtFont and lineHeight, so it must come after they are rebuilt.
    updateText(frc);
  }

  /**
   * if font was the same, check the properties that change on editing by user
   * 
   * @param frc
   */
  private void updateText(final FontRenderContext frc) {
    content = text.getText();
    measureText(frc);
    // Zero width also covers text made only of newlines, which yields no tokens.
    if (maxLineWidth == 0) {
      // use default text from the name
      content = "<" + text.getName() + ">";
      measureText(frc);
    }
  }

  private void measureText(final FontRenderContext frcArg) {
    // Reset first, so that empty content leaves a zero width and triggers the name fallback.
    textHeight = 0;
    maxLineWidth = 0;

    if (content == null || content.length() == 0) {
      return;
    }

    // StringTokenizer skips empty tokens, so "a\n\nb" gives two lines, not three.
    StringTokenizer tokenizer = new StringTokenizer(content, "\n");
    FontRenderContext frc = frcArg;
    if (frcArg == null) {
      frc = new FontRenderContext(new AffineTransform(), true, false);
    }
    lineWidths = new double[tokenizer.countTokens()];
    double maxLineHeight = 0.0;
    for (int i = 0; i < lineWidths.length; i++) {
      String currLine = tokenizer.nextToken();

      Rectangle2D lineBounds = awtFont.getStringBounds(currLine, frc);
      lineWidths[i] = lineBounds.getWidth();
      maxLineWidth = Math.max(maxLineWidth, lineWidths[i]);
      textHeight += lineHeight;
      maxLineHeight = Math.max(maxLineHeight, lineBounds.getHeight());
    }
  }

  private void renderToImage() {
    // One pixel of slack on each axis. Example: width 80.3 and two lines of height 15 give an 82
    // by 31 image.
    renderer.prepareRendering((int) Math.ceil(maxLineWidth) + 1, (int) Math.ceil(textHeight + 1));
    Graphics2D awtGraphics = renderer.getGraphics2D();
    awtGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    awtGraphics.setColor(awtColor);
    if (awtFont != null) {
      awtGraphics.setFont(awtFont);
    }

    FontRenderContext frc = new FontRenderContext(new AffineTransform(), true, false);
    StringTokenizer tokenizer = new StringTokenizer(content, "\n");
    double kc = 0; // left align
    if (alignment == AlignmentEnum.CENTER) {
      kc = 0.5;
    } else if (alignment == AlignmentEnum.RIGHT) {
      kc = 1.0;
    }
    double y = ascent;
    while (tokenizer.hasMoreTokens()) {
      String currLine = tokenizer.nextToken();
      double lw = awtFont.getStringBounds(currLine, frc).getWidth();
      awtGraphics.drawString(currLine, (float) ((maxLineWidth - lw) * kc), (float) y);
      y += lineHeight;
    }

    renderer.renderImage(ModelUtilities.isIgnored(text));
  }

  @Override
  public void update() {
    boolean needRedraw = false;

    // The rendered image depends on the ignored flag, so a change forces a re-render.
    if (ignored != ModelUtilities.isIgnored(text)) {
      ignored = ModelUtilities.isIgnored(text);
      needRedraw = true;
    }

    // Update geometry
    if (font == null || !font.equals(text.getFont())) {
      // First update or font changed, need to forcibly recalculate geometry and text
      updateFont(null);
      needRedraw = true;
    } else if (content == null || !content.equals(text.getText())) {
      // Quick path. only text is changed, so we may assume font, anchor, width should remain the same
      updateText(null);
      needRedraw = true;
    }

    // Alignment affects only drawing positions, not measurement, so it needs no re-measure.
    if (alignment != text.getAlignment()) {
      alignment = text.getAlignment();
      needRedraw = true;
    }

    // Fill colors
    if (!Utilities.equals(color, text.getColor())) {
      color = text.getColor();
      // A null color leaves awtColor null, and paintFigure then skips drawing.
      awtColor = color == null ? null : new Color(color);
      needRedraw = true;
    }

    if (needRedraw) {
      renderToImage();
    }

    // calculate bounding box
    double[] points = new double[lineWidths.length * 8];
    // Eight coordinates per line, for four corners, so the bounds follow each line's own width
    // rather than the whole image.
    double xk = 0;
    if (alignment == AlignmentEnum.CENTER) {
      xk = 0.5;
    } else if (alignment == AlignmentEnum.RIGHT) {
      xk = 1.0;
    }

    double y = 0;
    int currPoint = 0;
    for (int i = 0; i < lineWidths.length; i++) {
      // Each line box starts at x minus its share of its own width. Example: centred, width 40, x
      // 100 spans 80 to 120.
      double x = text.getX() - xk * lineWidths[i];
      double y1 = text.getY() + y;
      double x2 = x + lineWidths[i];
      double y2 = y1 + lineHeight;

      // 4 points
      points[currPoint++] = x;
      points[currPoint++] = y1;

      points[currPoint++] = x;
      points[currPoint++] = y2;

      points[currPoint++] = x2;
      points[currPoint++] = y1;

      points[currPoint++] = x2;
      points[currPoint++] = y2;

      y += lineHeight;
    }

    // Rotated about the anchor x/y, the same pivot painting uses.
    Utilities.rotatePoints(points, text.getRotation(), text.getX(), text.getY());
    Utilities.convertToAbsolute(points, text.getGroup());
    Utilities.findBoundsOfPoints(bounds, points);
  }

  @Override
  public boolean containsPoint(final double x, final double y, final int delta) {
    // Convert to local coordinates
    double[] xy = new double[] { x, y };
    // Undoes the group, translation and rotation in reverse order.
    Utilities.convertToRelative(xy, text.getGroup());
    Utilities.translatePoints(xy, -text.getX(), -text.getY());
    Utilities.rotatePoints(xy, -text.getRotation(), 0, 0);
    double fx = xy[0];
    double fy = xy[1];

    if (fy < -delta) {
      return false;
    }

    // The row height is truncated to whole units for stepping through rows.
    int lh = (int) lineHeight;
    double xd1 = 0, xd2 = 0;

    // The horizontal extent is a multiple of the line width around the anchor: LEFT is [0,w),
    // RIGHT is [-w,0), and anything else is centred.
    if (alignment == AlignmentEnum.LEFT) {
      xd1 = 0;
      xd2 = +1;
    } else if (alignment == AlignmentEnum.RIGHT) {
      xd1 = -1;
      xd2 = 0;
    } else {
      // center
      xd1 = -0.5;
      xd2 = +0.5;
    }

    // Steps down a row at a time. The first row whose height contains fy decides the result even
    // if the point misses that line horizontally. Example: lh 15, fy 20 tests the second row with
    // fy 5.
    for (int i = 0; i < lineWidths.length; i++) {
      if ((fy >= -delta) & (fy < lh + delta)) {
        if (fx >= xd1 * lineWidths[i] - delta && fx < xd2 * lineWidths[i] + delta) {
          return true;
        }
        return false;
      }
      fy -= lh;
    }

    return false;
  }

  @Override
  public void dispose() {
    super.dispose();
    // Releases the renderer's offscreen image.
    renderer.dispose();
  }
}
