// Stands in for draw2d's SWTGraphics; written from the project's callers.
package org.eclipse.draw2d;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.PathData;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Transform;

/**
 * Graphics on an SWT GC. The state is kept here and handed to the GC as it changes: the
 * transform as an affine matrix, the clip as a rectangle in device pixels (or a path turned
 * into device pixels), so saved states can be put back exactly.
 */
public class SWTGraphics extends Graphics {
	/** Everything pushState saves. */
	private static final class State implements Cloneable {
		Color fg, bg;
		Pattern fgPattern, bgPattern;
		Font font;
		int alpha = 255, antialias = SWT.DEFAULT;
		LineAttributes line;
		/** Device x = m[0] x + m[2] y + m[4]; device y = m[1] x + m[3] y + m[5]. */
		double[] m = { 1, 0, 0, 1, 0, 0 };
		/** Clip bounds in device pixels: left, top, right, bottom. */
		double[] clip;
		/** A clip shape in device pixels, or null for the rectangle alone. */
		Path clipPath;

		State copy() {
			try {
				State s = (State) clone();
				s.m = m.clone();
				s.clip = clip.clone();
				s.line = copy(line);
				return s;
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}

		static LineAttributes copy(LineAttributes a) {
			return new LineAttributes(a.width, a.cap, a.join, a.style, a.dash == null ? null : a.dash.clone(), a.dashOffset,
					a.miterLimit);
		}
	}

	private final GC gc;
	private final State initial;
	/** The state the GC shows now. */
	private State cur;
	private final Deque<State> stack = new ArrayDeque<>();
	private final Deque<Path> clipPaths = new ArrayDeque<>();

	public SWTGraphics(GC gc) {
		this.gc = gc;
		State s = new State();
		s.fg = gc.getForeground();
		s.bg = gc.getBackground();
		s.font = gc.getFont();
		s.alpha = gc.getAlpha();
		s.antialias = gc.getAntialias();
		s.line = gc.getLineAttributes();
		org.eclipse.swt.graphics.Rectangle c = gc.getClipping();
		s.clip = new double[] { c.x, c.y, c.x + c.width, c.y + c.height };
		initial = s;
		cur = s.copy();
	}

	/** Brings the GC from the current state to s. */
	private void apply(State s) {
		State o = cur;
		cur = s;
		if (s.fgPattern != null && s.fgPattern.isDisposed())
			s.fgPattern = null;
		if (s.bgPattern != null && s.bgPattern.isDisposed())
			s.bgPattern = null;
		if (o.fg != s.fg || o.fgPattern != s.fgPattern) {
			gc.setForeground(s.fg);
			gc.setForegroundPattern(s.fgPattern);
		}
		if (o.bg != s.bg || o.bgPattern != s.bgPattern) {
			gc.setBackground(s.bg);
			gc.setBackgroundPattern(s.bgPattern);
		}
		if (o.font != s.font && s.font != null && !s.font.isDisposed())
			gc.setFont(s.font);
		if (o.alpha != s.alpha)
			gc.setAlpha(s.alpha);
		if (o.antialias != s.antialias)
			gc.setAntialias(s.antialias);
		if (!sameLine(o.line, s.line))
			applyLine();
		boolean clipChanged = !Arrays.equals(o.clip, s.clip) || o.clipPath != s.clipPath;
		if (clipChanged) {
			gc.setTransform(null);
			if (s.clipPath != null)
				gc.setClipping(s.clipPath);
			else
				gc.setClipping(clipBounds(s.clip));
		}
		if (clipChanged || !Arrays.equals(o.m, s.m))
			applyTransform();
	}

	private static boolean sameLine(LineAttributes a, LineAttributes b) {
		return a.width == b.width && a.cap == b.cap && a.join == b.join && a.style == b.style
				&& Arrays.equals(a.dash, b.dash) && a.dashOffset == b.dashOffset && a.miterLimit == b.miterLimit;
	}

	private static org.eclipse.swt.graphics.Rectangle clipBounds(double[] c) {
		int l = (int) Math.floor(c[0] + 1e-6), t = (int) Math.floor(c[1] + 1e-6);
		return new org.eclipse.swt.graphics.Rectangle(l, t, Math.max(0, (int) Math.ceil(c[2] - 1e-6) - l),
				Math.max(0, (int) Math.ceil(c[3] - 1e-6) - t));
	}

	private void applyLine() {
		LineAttributes a = State.copy(cur.line);
		if (a.style == SWT.LINE_CUSTOM && (a.dash == null || a.dash.length == 0))
			a.style = SWT.LINE_SOLID;
		if (a.style != SWT.LINE_CUSTOM)
			a.dash = null;
		gc.setLineAttributes(a);
	}

	private void applyTransform() {
		double[] m = cur.m;
		if (m[0] == 1 && m[1] == 0 && m[2] == 0 && m[3] == 1 && m[4] == 0 && m[5] == 0) {
			gc.setTransform(null);
			return;
		}
		Transform t = new Transform(gc.getDevice(), (float) m[0], (float) m[1], (float) m[2], (float) m[3], (float) m[4],
				(float) m[5]);
		gc.setTransform(t);
		t.dispose();
	}

	@Override
	public void pushState() {
		stack.push(cur.copy());
	}

	/**
	 * With nothing pushed, this stub goes back to the state the GC had when this object was made,
	 * unlike draw2d's SWTGraphics, which fails on a pop without a matching pushState.
	 */
	@Override
	public void popState() {
		apply(stack.isEmpty() ? initial.copy() : stack.pop());
	}

	/**
	 * With nothing pushed, this stub restores the state the GC had when this object was made,
	 * unlike draw2d's SWTGraphics, which fails when no state has been pushed.
	 */
	@Override
	public void restoreState() {
		apply((stack.isEmpty() ? initial : stack.peek()).copy());
	}

	/** Puts the GC back as it was given and frees what this object made. */
	@Override
	public void dispose() {
		stack.clear();
		apply(initial.copy());
		gc.setTransform(null);
		gc.setClipping(clipBounds(initial.clip));
		for (Path p : clipPaths)
			p.dispose();
		clipPaths.clear();
	}

	// transform

	@Override
	public void translate(int dx, int dy) {
		translate((float) dx, (float) dy);
	}

	@Override
	public void translate(float dx, float dy) {
		double[] m = cur.m;
		m[4] += m[0] * dx + m[2] * dy;
		m[5] += m[1] * dx + m[3] * dy;
		applyTransform();
	}

	@Override
	public void scale(double factor) {
		scale((float) factor, (float) factor);
	}

	@Override
	public void scale(float sx, float sy) {
		double[] m = cur.m;
		m[0] *= sx;
		m[1] *= sx;
		m[2] *= sy;
		m[3] *= sy;
		applyTransform();
	}

	@Override
	public void rotate(float degrees) {
		double r = Math.toRadians(degrees), cos = Math.cos(r), sin = Math.sin(r);
		double[] m = cur.m;
		double a = m[0], b = m[1], c = m[2], d = m[3];
		m[0] = a * cos + c * sin;
		m[1] = b * cos + d * sin;
		m[2] = c * cos - a * sin;
		m[3] = d * cos - b * sin;
		applyTransform();
	}

	// clip

	/** The device bounds of the user rectangle r. */
	private double[] toDevice(double x, double y, double w, double h) {
		double[] m = cur.m, c = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
		for (int i = 0; i < 4; i++) {
			double px = i % 2 == 0 ? x : x + w, py = i < 2 ? y : y + h;
			double dx = m[0] * px + m[2] * py + m[4], dy = m[1] * px + m[3] * py + m[5];
			c[0] = Math.min(c[0], dx);
			c[1] = Math.min(c[1], dy);
			c[2] = Math.max(c[2], dx);
			c[3] = Math.max(c[3], dy);
		}
		return c;
	}

	private void setClip(double[] c, Path devicePath) {
		State s = cur.copy();
		s.clip = c;
		s.clipPath = devicePath;
		apply(s);
	}

	@Override
	public void clipRect(Rectangle r) {
		double[] c = toDevice(r.preciseX(), r.preciseY(), r.preciseWidth(), r.preciseHeight()), o = cur.clip;
		c[0] = Math.max(c[0], o[0]);
		c[1] = Math.max(c[1], o[1]);
		c[2] = Math.max(c[0], Math.min(c[2], o[2]));
		c[3] = Math.max(c[1], Math.min(c[3], o[3]));
		setClip(c, cur.clipPath);
	}

	@Override
	public void setClip(Rectangle r) {
		setClip(toDevice(r.preciseX(), r.preciseY(), r.preciseWidth(), r.preciseHeight()), null);
	}

	/** The path is copied into device pixels, so the caller may dispose it afterwards. */
	@Override
	public void setClip(Path path) {
		PathData data = path.getPathData();
		float[] p = data.points;
		double[] m = cur.m;
		for (int i = 0; i < p.length; i += 2) {
			double x = p[i], y = p[i + 1];
			p[i] = (float) (m[0] * x + m[2] * y + m[4]);
			p[i + 1] = (float) (m[1] * x + m[3] * y + m[5]);
		}
		Path devicePath = new Path(gc.getDevice(), data);
		clipPaths.push(devicePath);
		float[] b = new float[4];
		devicePath.getBounds(b);
		setClip(new double[] { b[0], b[1], b[0] + b[2], b[1] + b[3] }, devicePath);
	}

	@Override
	public Rectangle getClip(Rectangle r) {
		double[] m = cur.m, c = cur.clip;
		double det = m[0] * m[3] - m[1] * m[2];
		double l = Double.MAX_VALUE, t = Double.MAX_VALUE, rr = -Double.MAX_VALUE, b = -Double.MAX_VALUE;
		for (int i = 0; i < 4; i++) {
			double dx = (i % 2 == 0 ? c[0] : c[2]) - m[4], dy = (i < 2 ? c[1] : c[3]) - m[5];
			double x = (m[3] * dx - m[2] * dy) / det, y = (m[0] * dy - m[1] * dx) / det;
			l = Math.min(l, x);
			t = Math.min(t, y);
			rr = Math.max(rr, x);
			b = Math.max(b, y);
		}
		int x = (int) Math.floor(l + 1e-6), y = (int) Math.floor(t + 1e-6);
		r.setBounds(x, y, (int) Math.ceil(rr - 1e-6) - x, (int) Math.ceil(b - 1e-6) - y);
		return r;
	}

	// colours, font, alpha

	@Override
	public void setForegroundColor(Color c) {
		State s = cur.copy();
		s.fg = c;
		s.fgPattern = null;
		apply(s);
	}

	@Override
	public Color getForegroundColor() {
		return cur.fg;
	}

	@Override
	public void setBackgroundColor(Color c) {
		State s = cur.copy();
		s.bg = c;
		s.bgPattern = null;
		apply(s);
	}

	@Override
	public Color getBackgroundColor() {
		return cur.bg;
	}

	@Override
	public void setForegroundPattern(Pattern p) {
		State s = cur.copy();
		s.fgPattern = p;
		apply(s);
	}

	@Override
	public void setBackgroundPattern(Pattern p) {
		State s = cur.copy();
		s.bgPattern = p;
		apply(s);
	}

	@Override
	public void setAlpha(int alpha) {
		State s = cur.copy();
		s.alpha = alpha;
		apply(s);
	}

	@Override
	public int getAlpha() {
		return cur.alpha;
	}

	@Override
	public void setAntialias(int value) {
		State s = cur.copy();
		s.antialias = value;
		apply(s);
	}

	@Override
	public void setFont(Font f) {
		State s = cur.copy();
		s.font = f;
		apply(s);
	}

	@Override
	public Font getFont() {
		return cur.font;
	}

	@Override
	public FontMetrics getFontMetrics() {
		return gc.getFontMetrics();
	}

	// line

	private void setLine(LineAttributes a) {
		State s = cur.copy();
		s.line = a;
		apply(s);
	}

	private LineAttributes line() {
		return State.copy(cur.line);
	}

	@Override
	public void setLineWidth(int width) {
		setLineWidthFloat(width);
	}

	@Override
	public void setLineWidthFloat(float width) {
		LineAttributes a = line();
		a.width = width;
		setLine(a);
	}

	@Override
	public void setLineStyle(int style) {
		LineAttributes a = line();
		a.style = style;
		setLine(a);
	}

	@Override
	public int getLineStyle() {
		return cur.line.style;
	}

	@Override
	public void setLineDash(int[] dash) {
		float[] f = null;
		if (dash != null) {
			f = new float[dash.length];
			for (int i = 0; i < dash.length; i++)
				f[i] = dash[i];
		}
		setLineDash(f);
	}

	/** Sets the dash pattern and the custom line style; null goes back to solid lines. */
	@Override
	public void setLineDash(float[] dash) {
		LineAttributes a = line();
		a.dash = dash == null ? null : dash.clone();
		a.style = dash == null ? SWT.LINE_SOLID : SWT.LINE_CUSTOM;
		setLine(a);
	}

	@Override
	public void setLineCap(int cap) {
		LineAttributes a = line();
		a.cap = cap;
		setLine(a);
	}

	@Override
	public void setLineJoin(int join) {
		LineAttributes a = line();
		a.join = join;
		setLine(a);
	}

	@Override
	public void setLineMiterLimit(float limit) {
		LineAttributes a = line();
		a.miterLimit = limit;
		setLine(a);
	}

	@Override
	public float getLineMiterLimit() {
		return cur.line.miterLimit;
	}

	@Override
	public void setLineAttributes(LineAttributes attributes) {
		setLine(State.copy(attributes));
	}

	// drawing

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		gc.drawLine(x1, y1, x2, y2);
	}

	@Override
	public void drawPoint(int x, int y) {
		gc.drawPoint(x, y);
	}

	@Override
	public void drawRectangle(int x, int y, int width, int height) {
		gc.drawRectangle(x, y, width, height);
	}

	@Override
	public void fillRectangle(int x, int y, int width, int height) {
		gc.fillRectangle(x, y, width, height);
	}

	@Override
	public void drawRoundRectangle(Rectangle r, int arcWidth, int arcHeight) {
		gc.drawRoundRectangle(r.x, r.y, r.width, r.height, arcWidth, arcHeight);
	}

	@Override
	public void fillRoundRectangle(Rectangle r, int arcWidth, int arcHeight) {
		gc.fillRoundRectangle(r.x, r.y, r.width, r.height, arcWidth, arcHeight);
	}

	@Override
	public void drawOval(int x, int y, int width, int height) {
		gc.drawOval(x, y, width, height);
	}

	@Override
	public void fillOval(int x, int y, int width, int height) {
		gc.fillOval(x, y, width, height);
	}

	@Override
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		gc.drawArc(x, y, width, height, startAngle, arcAngle);
	}

	@Override
	public void drawPolyline(int[] points) {
		gc.drawPolyline(points);
	}

	@Override
	public void drawPolygon(int[] points) {
		gc.drawPolygon(points);
	}

	@Override
	public void fillPolygon(int[] points) {
		gc.fillPolygon(points);
	}

	@Override
	public void drawPath(Path path) {
		gc.drawPath(path);
	}

	@Override
	public void fillPath(Path path) {
		gc.fillPath(path);
	}

	@Override
	public void drawString(String s, int x, int y) {
		gc.drawString(s, x, y, true);
	}

	@Override
	public void drawText(String s, int x, int y) {
		gc.drawText(s, x, y, true);
	}

	@Override
	public void drawImage(Image image, int x, int y) {
		gc.drawImage(image, x, y);
	}

	@Override
	public void drawImage(Image image, int sx, int sy, int sw, int sh, int tx, int ty, int tw, int th) {
		gc.drawImage(image, sx, sy, sw, sh, tx, ty, tw, th);
	}
}
