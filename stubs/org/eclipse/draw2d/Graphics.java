// Stands in for draw2d's Graphics; written from the project's callers.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Pattern;

/**
 * Draws shapes, text and images in user coordinates, which translate, scale and rotate map onto
 * the device. pushState saves the whole state (colours, line, font, alpha, transform, clip),
 * restoreState returns to the last saved one and popState also drops it.
 */
public abstract class Graphics {
	public static final int LINE_SOLID = SWT.LINE_SOLID;
	public static final int LINE_DASH = SWT.LINE_DASH;
	public static final int LINE_CUSTOM = SWT.LINE_CUSTOM;
	public static final int JOIN_MITER = SWT.JOIN_MITER;
	public static final int CAP_FLAT = SWT.CAP_FLAT;

	public abstract void pushState();

	public abstract void popState();

	public abstract void restoreState();

	public abstract void dispose();

	public abstract void translate(int dx, int dy);

	public abstract void translate(float dx, float dy);

	public void translate(Point p) {
		translate((float) p.preciseX(), (float) p.preciseY());
	}

	public abstract void scale(double factor);

	public abstract void scale(float xFactor, float yFactor);

	/** Turns the user coordinates clockwise by the given degrees. */
	public abstract void rotate(float degrees);

	/** Narrows the clip to r. */
	public abstract void clipRect(Rectangle r);

	/** Replaces the clip with r. */
	public abstract void setClip(Rectangle r);

	/** Replaces the clip with the inside of the path. */
	public abstract void setClip(Path path);

	/** Writes the bounds of the clip, in user coordinates, into r and returns r. */
	public abstract Rectangle getClip(Rectangle r);

	public abstract void setForegroundColor(Color c);

	public abstract Color getForegroundColor();

	public abstract void setBackgroundColor(Color c);

	public abstract Color getBackgroundColor();

	public abstract void setForegroundPattern(Pattern p);

	public abstract void setBackgroundPattern(Pattern p);

	public abstract void setAlpha(int alpha);

	public abstract int getAlpha();

	public abstract void setAntialias(int value);

	public abstract void setFont(Font f);

	public abstract Font getFont();

	public abstract FontMetrics getFontMetrics();

	public abstract void setLineWidth(int width);

	public abstract void setLineWidthFloat(float width);

	public abstract void setLineStyle(int style);

	public abstract int getLineStyle();

	public abstract void setLineDash(int[] dash);

	public abstract void setLineDash(float[] dash);

	public abstract void setLineCap(int cap);

	public abstract void setLineJoin(int join);

	public abstract void setLineMiterLimit(float limit);

	public abstract float getLineMiterLimit();

	public abstract void setLineAttributes(LineAttributes attributes);

	public abstract void drawLine(int x1, int y1, int x2, int y2);

	public void drawLine(Point p1, Point p2) {
		drawLine(p1.x, p1.y, p2.x, p2.y);
	}

	public abstract void drawPoint(int x, int y);

	public abstract void drawRectangle(int x, int y, int width, int height);

	public void drawRectangle(Rectangle r) {
		drawRectangle(r.x, r.y, r.width, r.height);
	}

	public abstract void fillRectangle(int x, int y, int width, int height);

	public void fillRectangle(Rectangle r) {
		fillRectangle(r.x, r.y, r.width, r.height);
	}

	public abstract void drawRoundRectangle(Rectangle r, int arcWidth, int arcHeight);

	public abstract void fillRoundRectangle(Rectangle r, int arcWidth, int arcHeight);

	public abstract void drawOval(int x, int y, int width, int height);

	public void drawOval(Rectangle r) {
		drawOval(r.x, r.y, r.width, r.height);
	}

	public abstract void fillOval(int x, int y, int width, int height);

	public void fillOval(Rectangle r) {
		fillOval(r.x, r.y, r.width, r.height);
	}

	public abstract void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle);

	public abstract void drawPolyline(int[] points);

	public void drawPolyline(PointList points) {
		drawPolyline(points.toIntArray());
	}

	public abstract void drawPolygon(int[] points);

	public void drawPolygon(PointList points) {
		drawPolygon(points.toIntArray());
	}

	public abstract void fillPolygon(int[] points);

	public void fillPolygon(PointList points) {
		fillPolygon(points.toIntArray());
	}

	public abstract void drawPath(Path path);

	public abstract void fillPath(Path path);

	/** Draws a string on a transparent background, without handling line breaks or tabs. */
	public abstract void drawString(String s, int x, int y);

	/** Draws text on a transparent background, breaking lines and expanding tabs. */
	public abstract void drawText(String s, int x, int y);

	public void drawText(String s, Point p) {
		drawText(s, p.x, p.y);
	}

	public abstract void drawImage(Image image, int x, int y);

	public abstract void drawImage(Image image, int sx, int sy, int sw, int sh, int tx, int ty, int tw, int th);
}
