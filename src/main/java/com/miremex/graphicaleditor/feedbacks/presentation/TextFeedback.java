/*
 * Draws placeholder feedback for a text element: one horizontal line per text line, as wide as
 * that line measures in the model's font, and computes a rotated box around all lines. Font
 * metrics and line widths come from java.awt and are cached in fields in unscaled units.
 * paintFigure and getBounds compare the cached font and text with the model by equals and
 * re-measure only when they differ; scale is applied only when drawing and bounding.
 */
package com.miremex.graphicaleditor.feedbacks.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableText;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.graphical.Font;
import com.miremex.objectmodel.elements.graphical.shapes.AlignmentEnum;

import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.util.StringTokenizer;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class TextFeedback extends AbstractFeedback {

    private EditableText text;
    /**
     * Font last measured; compared with the model's font to detect changes.
     */
    private Font font;
    private java.awt.Font awtFont;
    private float ascent;
    private float lineHeight;
    private String content;
    private double totalHeight;
    private double maxWidth;
    private double[] lineWidths;

    public TextFeedback(EditableText text) {
        this.text = text;
    }


    /**
     * Builds an AWT font from the model font's name, style and size and takes ascent and line
     * height from the metrics of "A". Lines are re-measured afterwards because their widths depend
     * on the font. With no context given, an identity-transform context with antialiasing on and
     * fractional metrics off is used.
     */
    private void updateFont(FontRenderContext ctx) {
        font = text.getModel().getFont();
        awtFont = new java.awt.Font(font.getName(), font.getStyle(), font.getSize());
        if (ctx == null) {
            ctx = new FontRenderContext(new AffineTransform(), true, false);
        }
        ascent = awtFont.getLineMetrics("A", ctx).getAscent();
        lineHeight = awtFont.getLineMetrics("A", ctx).getHeight();

        updateLines(ctx);
    }


    /**
     * Splits on newline with StringTokenizer, which drops empty tokens, so blank lines add no
     * height; "ab\n\ncd" gives two lines. Each line adds the rounded line height, and maxWidth
     * keeps the widest. Needs awtFont to be set.
     */
    private void updateLines(FontRenderContext ctx) {
        content = text.getModel().getText();
        final StringTokenizer tok = new StringTokenizer(content, "\n");

        if (ctx == null) {
            ctx = new FontRenderContext(new AffineTransform(), true, false);
        }

        totalHeight = 0;
        maxWidth = 0;
        // The token count sizes the array before any token is consumed.
        lineWidths = new double[tok.countTokens()];
        String line;
        for (int i = 0; i < lineWidths.length; i++) {
            line = tok.nextToken();

            lineWidths[i] = awtFont.getStringBounds(line, ctx).getWidth();
            maxWidth = Math.max(maxWidth, lineWidths[i]);

            totalHeight += Math.round(lineHeight);

        }
    }

    @Override
    protected void paintFigure(Graphics g) {
        g.translate(Utilities.doubleToInteger(text.getX() * scale), Utilities.doubleToInteger(text.getY() * scale));
        g.rotate(text.getRotation());

        // The font check must come first: updateLines measures with awtFont, and updateFont
        // refreshes the lines as well.
        if (font == null || !font.equals(text.getModel().getFont())) {
            updateFont(null);
        }

        if (content == null || !content.equals(text.getModel().getText())) {
            updateLines(null);
        }

        // Each line shifts left by a fraction of its own width so the x position is the alignment
        // anchor. Example, centre and width 40: the line runs from -20 to 20.
        double alignFactor = 0;

        if (text.getModel().getAlignment() == AlignmentEnum.CENTER) {
            alignFactor = -0.5;
        } else if (text.getModel().getAlignment() == AlignmentEnum.RIGHT) {
            alignFactor = -1;
        }


        for (int i = 0; i < lineWidths.length; i++) {
            double w = lineWidths[i] * scale;
            double x = alignFactor * w;
            // Lines sit on their baselines: ascent plus i line heights, all scaled. Example,
            // ascent 10, line height 12, scale 1, i 2: y is 34.
            double y = ascent * scale + (scale * lineHeight) * i;
            g.drawLine(
                    Utilities.doubleToInteger(x),
                    Utilities.doubleToInteger(y),
                    Utilities.doubleToInteger(x + w),
                    Utilities.doubleToInteger(y));
        }
    }


    @Override
    public Rectangle getBounds() {

        if (font == null || !font.equals(text.getModel().getFont())) {
            updateFont(null);
        }

        if (content == null || !content.equals(text.getModel().getText())) {
            updateLines(null);
        }

        int oddPolygons = Utilities.doubleToInteger((maxWidth + totalHeight) * scale);

        AlignmentEnum align = text.getModel().getAlignment();

        // c is the fraction of the widest line placed left of the anchor; alignments other than
        // these three leave it 0.
        double c = 0;
        switch (align) {
            case LEFT:
                c = 0;
                break;
            case CENTER:
                c = 0.5;
                break;
            case RIGHT:
                c = 1;
                break;
        }

        double w = maxWidth * scale;
        double h = totalHeight * scale;

        // The unrotated box spans the widest line and the total height, with its corners stored
        // clockwise and rotated about the anchor. Example, left, x 10, y 20, maxWidth 50,
        // totalHeight 24, scale 1, no rotation: corners 10,20 to 60,44.
        double x0 = text.getX() * scale - c * w;
        double y0 = text.getY() * scale;

        double[] coords = new double[8];
        coords[0] = x0;
        coords[1] = y0;
        coords[2] = x0 + w;
        coords[3] = y0;
        coords[4] = x0 + w;
        coords[5] = y0 + h;
        coords[6] = x0;
        coords[7] = y0 + h;

        Utilities.rotatePoints(coords, text.getRotation(), text.getX() * scale, text.getY() * scale);
        Utilities.findBoundsOfPoints(preciseBounds, coords);

        bounds.x = Utilities.doubleToInteger(text.getX() * scale) - oddPolygons;
        bounds.y = Utilities.doubleToInteger(text.getY() * scale) - oddPolygons;
        bounds.width = 2 * oddPolygons;
        bounds.height = 2 * oddPolygons;

        // The returned bounds are the box of the rotated corners in preciseBounds.
        bounds.setBounds(preciseBounds);
        return bounds;
    }
}
