/*
 * The base of the engine's charts. draw paints the frame, then lets the subclass draw its items in
 * the area through drawArea, then paints the area border and the legend. The items, titles and
 * colors are kept as parallel lists, so one index always refers to the same item in all three. The
 * static helpers turn data values into scale bounds, shares of 0..1, round tick values and bar
 * rectangles, and subclasses build on them. The Swing component is created lazily, and its repaint
 * calls draw, so update only has an effect once getJComponent has been called.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.Agent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleFunction;

import javax.swing.JComponent;

/**
 * A chart of the engine: a background and border, a chart area where the subclass draws its
 * items, and a legend band of legendSize along one side (the place) with a color box and the
 * title of each item. It paints in a Swing component of its size.
 * @param <T> the kind of the items shown
 */
public abstract class Chart<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The side of the chart that the legend band lies along. */
	public enum LegendPlace { NORTH, EAST, SOUTH, WEST }

	/** Where the labels of an axis go: none, or on a side of the chart area. */
	public enum GridPosition { NONE, LEFT, RIGHT, TOP, BOTTOM }

	/** The way bars grow from their base. */
	public enum Direction { UP, DOWN, LEFT, RIGHT }

	/** AUTO fits the scale to the data; FIXED keeps the given bounds. */
	public enum ScaleType { AUTO, FIXED }

	/** Time window mode: the window follows the newest data (else it stays at 0 to the window). */
	public static final int WINDOW_MOVES_WITH_DATA = 1;

	protected static final Font FONT = new Font(Font.DIALOG, Font.PLAIN, 10);

	/**
	 * items, titles and colors must stay the same length; addItem and removeAll change all three
	 * together.
	 */
	protected final List<T> items = new ArrayList<>();
	protected final List<String> titles = new ArrayList<>();
	protected final List<Color> colors = new ArrayList<>();

	private final Agent owner;
	private final boolean visible;
	private final Rectangle2D bounds;
	private final Color background, border;
	private final Rectangle2D area;
	private final Color areaBackground, areaBorder;
	private final Color legendTextColor;
	private final double legendSize;
	private final LegendPlace legendPlace;
	/**
	 * Transient, so the component is not serialized; after deserialization it is null until
	 * getJComponent creates a new one.
	 */
	private transient JComponent component;

	protected Chart(Agent owner, boolean visible, double x, double y, double width, double height, Color background,
			Color border, double areaX, double areaY, double areaWidth, double areaHeight, Color areaBackground,
			Color areaBorder, Color legendTextColor, double legendSize, LegendPlace legendPlace) {
		this.owner = owner;
		this.visible = visible;
		bounds = new Rectangle2D.Double(x, y, width, height);
		this.background = background;
		this.border = border;
		area = new Rectangle2D.Double(areaX, areaY, areaWidth, areaHeight);
		this.areaBackground = areaBackground;
		this.areaBorder = areaBorder;
		this.legendTextColor = legendTextColor;
		this.legendSize = legendSize;
		this.legendPlace = legendPlace;
	}

	/** Adds the given items; lists not made yet (null) add nothing. */
	protected void addAll(List<? extends T> items, List<String> titles, List<Color> colors) {
		// titles and colors are read at the same index as items, so they must be at least as long
		// as items.
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				addItem(items.get(i), titles.get(i), colors.get(i));
			}
		}
	}

	protected void addItem(T item, String title, Color color) {
		items.add(item);
		titles.add(title);
		colors.add(color);
	}

	/** Removes every item. */
	public void removeAll() {
		items.clear();
		titles.clear();
		colors.clear();
	}

	public Agent getOwner() {
		return owner;
	}

	/** Shows the current data: repaints the component. */
	public void update() {
		// Before getJComponent has been called there is nothing to repaint, so nothing happens.
		if (component != null) {
			component.repaint();
		}
	}

	/** Whether the chart is presented through its Swing component rather than the engine's own drawing. */
	public boolean isJava2DSwingPresentation() {
		return false;
	}

	/** The Swing component that paints this chart, of the chart's size. */
	public JComponent getJComponent() {
		if (component == null) {
			component = new JComponent() {
				private static final long serialVersionUID = 1L;

				@Override
				protected void paintComponent(Graphics g) {
					Graphics2D g2 = (Graphics2D) g.create();
					try {
						// Shifting back by the chart's position cancels the shift that draw
						// applies, so the chart lands at the component's own origin.
						g2.translate(-bounds.getX(), -bounds.getY());
						draw(g2);
					} finally {
						g2.dispose();
					}
				}
			};
			// The size is rounded up so a fractional width or height such as 100.4 still gets a
			// 101-pixel component.
			component.setSize((int) Math.ceil(bounds.getWidth()), (int) Math.ceil(bounds.getHeight()));
		}
		return component;
	}

	/** Draws the chart with its top left corner at (x, y). */
	public void draw(Graphics2D g) {
		if (!visible) {
			return;
		}
		// Works on a copy so the translation, hints and font never reach the caller's Graphics;
		// the copy is disposed in finally even if drawing throws.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.translate(bounds.getX(), bounds.getY());
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setFont(FONT);
			// One pixel less than the bounds keeps the right and bottom edges of the 1-pixel
			// border inside the chart.
			Rectangle2D all = new Rectangle2D.Double(0, 0, bounds.getWidth() - 1, bounds.getHeight() - 1);
			fill(g2, background, all);
			stroke(g2, border, all);
			// Order matters: area background first, then the items, then the area border, so the
			// border stays visible over bars and lines.
			fill(g2, areaBackground, area);
			drawArea(g2, area);
			stroke(g2, areaBorder, area);
			if (legendSize > 0) {
				drawLegend(g2);
			}
		} finally {
			g2.dispose();
		}
	}

	/** Draws the items inside the chart area. */
	protected abstract void drawArea(Graphics2D g, Rectangle2D area);

	private void drawLegend(Graphics2D g) {
		double w = bounds.getWidth(), h = bounds.getHeight();
		// The band spans the chart's full width (NORTH or SOUTH) or full height (WEST or EAST)
		// with a thickness of legendSize.
		Rectangle2D band = switch (legendPlace) {
			case NORTH -> new Rectangle2D.Double(0, 0, w, legendSize);
			case SOUTH -> new Rectangle2D.Double(0, h - legendSize, w, legendSize);
			case WEST -> new Rectangle2D.Double(0, 0, legendSize, h);
			case EAST -> new Rectangle2D.Double(w - legendSize, 0, legendSize, h);
		};
		boolean rows = legendPlace == LegendPlace.NORTH || legendPlace == LegendPlace.SOUTH;
		FontMetrics fm = g.getFontMetrics();
		int line = fm.getHeight();
		double x = band.getX() + 6, y = band.getY() + 4;
		for (int i = 0; i < titles.size(); i++) {
			String title = titles.get(i) == null ? "" : titles.get(i);
			// An entry's width is the color box with its spacing plus the title text, and it is
			// used to decide when to wrap.
			double entry = 14 + fm.stringWidth(title);
			// Wrapping happens only when the entry is not first in its row, so an entry wider than
			// the band still gets a row of its own instead of looping.
			if (rows && x > band.getX() + 6 && x + entry > band.getMaxX()) {
				x = band.getX() + 6;
				y += line;
			}
			// The 8-pixel box is centered vertically in the line: for a 14-pixel line it starts 3
			// pixels down.
			fill(g, colors.get(i), new Rectangle2D.Double(x, y + (line - 8) / 2.0, 8, 8));
			g.setColor(legendTextColor);
			g.drawString(title, (float) (x + 12), (float) (y + fm.getAscent()));
			// Horizontal bands lay entries out in rows, and vertical bands stack one entry per
			// line.
			if (rows) {
				x += entry + 10;
			} else {
				y += line;
			}
		}
	}

	protected static void fill(Graphics2D g, Color color, java.awt.Shape shape) {
		// A null color means that part is not drawn at all.
		if (color != null) {
			g.setColor(color);
			g.fill(shape);
		}
	}

	protected static void stroke(Graphics2D g, Color color, java.awt.Shape shape) {
		if (color != null) {
			g.setColor(color);
			g.setStroke(new BasicStroke(1));
			g.draw(shape);
		}
	}

	/** Bounds of a scale: the given ones when FIXED, else the data's (min, max) with a span of at least 1. */
	protected static double[] scale(ScaleType type, double from, double to, double dataMin, double dataMax) {
		// A NaN minimum means there is no data, so the given bounds are used even in AUTO mode.
		if (type == ScaleType.FIXED || Double.isNaN(dataMin)) {
			return new double[] { from, to };
		}
		// Equal bounds are widened to a span of 1, so if every value is 4 the scale becomes 4..5
		// and share never divides by zero.
		return dataMax > dataMin ? new double[] { dataMin, dataMax } : new double[] { dataMin, dataMin + 1 };
	}

	/** Where value v lies between from and to, as a share (0 at from, 1 at to). */
	protected static double share(double v, double from, double to) {
		// A zero-width scale maps every value to 0 instead of dividing by zero.
		return to == from ? 0 : (v - from) / (to - from);
	}

	/** Round values between from and to, about five of them, a step of 1, 2 or 5 times a power of ten apart. */
	protected static double[] ticks(double from, double to) {
		// The order of from and to does not matter; ticks are always returned in ascending order.
		double lo = Math.min(from, to), hi = Math.max(from, to);
		// An empty, NaN or infinite span gives the single tick lo.
		if (!(hi > lo) || Double.isInfinite(hi - lo)) {
			return new double[] { lo };
		}
		// Example for 0..37: raw is 7.4 and p is 1; since 7.4 < 7.5 the step is 5, giving 0, 5, …,
		// 35.
		double raw = (hi - lo) / 5, p = Math.pow(10, Math.floor(Math.log10(raw)));
		double step = raw / p < 1.5 ? p : raw / p < 3.5 ? 2 * p : raw / p < 7.5 ? 5 * p : 10 * p;
		// The 1e-9 slack keeps bounds that are exact multiples of the step, even after
		// floating-point rounding, so 0.3 with step 0.1 still counts as tick 3.
		int first = (int) Math.ceil(lo / step - 1e-9), last = (int) Math.floor(hi / step + 1e-9);
		double[] t = new double[Math.max(last - first + 1, 0)];
		for (int i = 0; i < t.length; i++) {
			t[i] = (first + i) * step;
		}
		return t;
	}

	/** A number as a label, with no more decimals than its step needs. */
	protected static String label(double v, double step) {
		// The decimals come from the step's magnitude: step 0.05 gives ceil(1.30) = 2 decimals,
		// and steps of 1 or more give 0.
		int decimals = step <= 0 ? 0 : Math.max(0, (int) Math.ceil(-Math.log10(step) - 1e-9));
		// Zero is replaced with 0.0 so that -0.0 never prints as "-0".
		return String.format("%." + Math.min(decimals, 10) + "f", v == 0 ? 0.0 : v);
	}

	/** The default labels of the ticks of from..to. */
	protected static DoubleFunction<String> numbers(double from, double to) {
		double[] t = ticks(from, to);
		// With a single tick there is no step, so 1 is used and the labels show no decimals.
		double step = t.length > 1 ? t[1] - t[0] : 1;
		return v -> label(v, step);
	}

	/**
	 * Grid lines across the area at the ticks of from..to, with their labels on the side the
	 * position gives.
	 * @param alongY whether the values run along y (lines horizontal), else along x
	 * @param reversed whether the values grow down (along y) or to the left (along x)
	 */
	protected static void drawGrid(Graphics2D g, Rectangle2D a, boolean alongY, boolean reversed, double from, double to,
			GridPosition position, Color gridColor, Color labelsColor, DoubleFunction<String> labels) {
		FontMetrics fm = g.getFontMetrics();
		for (double t : ticks(from, to)) {
			double f = share(t, from, to);
			// Along y the share is measured up from the bottom edge, because screen y grows
			// downward; reversed measures it from the opposite edge instead.
			double c = alongY ? (reversed ? a.getY() + f * a.getHeight() : a.getMaxY() - f * a.getHeight())
					: (reversed ? a.getMaxX() - f * a.getWidth() : a.getX() + f * a.getWidth());
			if (gridColor != null) {
				g.setColor(gridColor);
				g.draw(alongY ? new Line2D.Double(a.getX(), c, a.getMaxX(), c) : new Line2D.Double(c, a.getY(), c, a.getMaxY()));
			}
			String s = labels.apply(t);
			g.setColor(labelsColor);
			// Labels appear only when the position matches the axis, such as LEFT or RIGHT for
			// values along y; NONE or a mismatched side draws only the lines.
			if (alongY && position == GridPosition.LEFT) {
				g.drawString(s, (float) (a.getX() - 4 - fm.stringWidth(s)), (float) (c + fm.getAscent() / 2.0 - 1));
			} else if (alongY && position == GridPosition.RIGHT) {
				g.drawString(s, (float) (a.getMaxX() + 4), (float) (c + fm.getAscent() / 2.0 - 1));
			} else if (!alongY && position == GridPosition.BOTTOM) {
				g.drawString(s, (float) (c - fm.stringWidth(s) / 2.0), (float) (a.getMaxY() + 3 + fm.getAscent()));
			} else if (!alongY && position == GridPosition.TOP) {
				g.drawString(s, (float) (c - fm.stringWidth(s) / 2.0), (float) (a.getY() - 4));
			}
		}
	}

	/**
	 * The rectangle of a bar in the area: across from share c0 to c1 of the width (or height), and
	 * along the direction from share v0 to v1 of the value axis.
	 */
	protected static Rectangle2D bar(Rectangle2D a, Direction d, double c0, double c1, double v0, double v1) {
		// Both shares are sorted and clamped to 0..1, so a bar beyond the scale is cut at the
		// area's edge and a negative bar still has a positive height.
		double lo = Math.max(0, Math.min(1, Math.min(v0, v1))), hi = Math.max(0, Math.min(1, Math.max(v0, v1)));
		double w = a.getWidth(), h = a.getHeight();
		return switch (d) {
			case UP -> new Rectangle2D.Double(a.getX() + c0 * w, a.getMaxY() - hi * h, (c1 - c0) * w, (hi - lo) * h);
			case DOWN -> new Rectangle2D.Double(a.getX() + c0 * w, a.getY() + lo * h, (c1 - c0) * w, (hi - lo) * h);
			case RIGHT -> new Rectangle2D.Double(a.getX() + lo * w, a.getY() + c0 * h, (hi - lo) * w, (c1 - c0) * h);
			case LEFT -> new Rectangle2D.Double(a.getMaxX() - hi * w, a.getY() + c0 * h, (hi - lo) * w, (c1 - c0) * h);
		};
	}

	/** Grid lines of the value axis of bars growing in the direction. */
	protected static void drawValueGrid(Graphics2D g, Rectangle2D a, Direction d, double from, double to,
			GridPosition position, Color gridColor, Color labelsColor) {
		// DOWN and LEFT bars grow toward lower screen y or x, so their value axis is reversed to
		// match.
		boolean alongY = d == Direction.UP || d == Direction.DOWN;
		drawGrid(g, a, alongY, d == Direction.DOWN || d == Direction.LEFT, from, to, position, gridColor, labelsColor,
				numbers(from, to));
	}
}
