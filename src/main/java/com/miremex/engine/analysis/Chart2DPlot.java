/*
 * A line-and-point chart base: each DataSet has an Appearance stored at the same index, in a list
 * parallel to Chart's items. Subclasses pick the x and y bounds, using extent to size them from
 * the data, and pass them to drawDataSets. That method maps every point into the area and draws
 * the optional filled area, then the line, then the point marks, all clipped to the area.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.Agent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A chart of data sets drawn as lines and points over an x and a y scale, each with its appearance. */
public abstract class Chart2DPlot extends Chart<DataSet> {
	private static final long serialVersionUID = 1L;

	/** How a line goes from point to point: straight, or level then up or down (a step). */
	public enum Interpolation { LINEAR, STEP }

	/** The mark drawn at each point. */
	public enum PointStyle { NONE, SQUARE, CIRCLE, TRIANGLE }

	/** How a data set is drawn. */
	public static class Appearance implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Package-private and final, so only code in this package reads these fields, and an
		 * appearance cannot change after it is built.
		 */
		final Color color;
		final boolean drawLine, fillAreaUnderLine;
		final Interpolation interpolation;
		final double lineWidth;
		final PointStyle pointStyle;

		public Appearance(Color color, boolean drawLine, Interpolation interpolation, double lineWidth, PointStyle pointStyle) {
			this(color, drawLine, false, interpolation, lineWidth, pointStyle);
		}

		public Appearance(Color color, boolean drawLine, boolean fillAreaUnderLine, Interpolation interpolation,
				double lineWidth, PointStyle pointStyle) {
			this.color = color;
			this.drawLine = drawLine;
			this.fillAreaUnderLine = fillAreaUnderLine;
			this.interpolation = interpolation;
			this.lineWidth = lineWidth;
			this.pointStyle = pointStyle;
		}
	}

	/**
	 * Parallel to items, so appearances.get(k) describes items.get(k).
	 */
	protected final List<Appearance> appearances = new ArrayList<>();

	protected Chart2DPlot(Agent owner, boolean visible, double x, double y, double width, double height,
			Color background, Color border, double areaX, double areaY, double areaWidth, double areaHeight,
			Color areaBackground, Color areaBorder, Color legendTextColor, double legendSize, LegendPlace legendPlace,
			List<DataSet> dataSets, List<String> titles, List<Appearance> appearances) {
		super(owner, visible, x, y, width, height, background, border, areaX, areaY, areaWidth, areaHeight, areaBackground,
				areaBorder, legendTextColor, legendSize, legendPlace);
		// titles and appearances are read at the same index as dataSets, so they must be at least
		// as long.
		if (dataSets != null) {
			for (int i = 0; i < dataSets.size(); i++) {
				addDataSet(dataSets.get(i), titles.get(i), appearances.get(i));
			}
		}
	}

	protected void addDataSet(DataSet dataSet, String title, Appearance appearance) {
		// The legend color of a data set is its appearance's color.
		addItem(dataSet, title, appearance.color);
		appearances.add(appearance);
	}

	@Override
	public void removeAll() {
		// Clearing appearances as well keeps them aligned with items, which super.removeAll
		// empties.
		super.removeAll();
		appearances.clear();
	}

	/** The smallest and largest x (or y) of all data sets; NaN when there is no point. */
	protected double[] extent(boolean ofX) {
		// Both start as NaN and take the first non-empty set's values; data sets with no points
		// are skipped.
		double min = Double.NaN, max = Double.NaN;
		for (DataSet ds : items) {
			if (ds.size() > 0) {
				double lo = ofX ? ds.getXMin() : ds.getYMin(), hi = ofX ? ds.getXMax() : ds.getYMax();
				min = Double.isNaN(min) ? lo : Math.min(min, lo);
				max = Double.isNaN(max) ? hi : Math.max(max, hi);
			}
		}
		return new double[] { min, max };
	}

	/** Draws the data sets in the area, clipped to it, over x from xs[0] to xs[1] and y from ys[0] to ys[1]. */
	protected void drawDataSets(Graphics2D g, Rectangle2D a, double[] xs, double[] ys) {
		// The caller's clip is saved here and restored at the end, so clipping to the area does
		// not leak out.
		Shape clip = g.getClip();
		g.clip(a);
		for (int k = 0; k < items.size(); k++) {
			DataSet ds = items.get(k);
			Appearance ap = appearances.get(k);
			// A data set with no points or no color is skipped entirely.
			if (ds.size() == 0 || ap.color == null) {
				continue;
			}
			Path2D line = new Path2D.Double();
			double px = 0, py = 0;
			for (int i = 0; i < ds.size(); i++) {
				double x = a.getX() + share(ds.getX(i), xs[0], xs[1]) * a.getWidth();
				double y = a.getMaxY() - share(ds.getY(i), ys[0], ys[1]) * a.getHeight();
				if (i == 0) {
					line.moveTo(x, y);
				} else {
					// With STEP, the line first runs level at the previous point's height, then
					// goes straight up or down to the new point, making a stair shape.
					if (ap.interpolation == Interpolation.STEP) {
						line.lineTo(x, py);
					}
					line.lineTo(x, y);
				}
				px = x;
				py = y;
			}
			if (ap.fillAreaUnderLine) {
				// Copies the line and closes it down to the area's bottom, then back under the
				// first point, so the fill covers only the span the data covers.
				Path2D under = new Path2D.Double(line);
				under.lineTo(px, a.getMaxY());
				under.lineTo(a.getX() + share(ds.getX(0), xs[0], xs[1]) * a.getWidth(), a.getMaxY());
				under.closePath();
				// The fill uses half the color's alpha: an opaque color with alpha 255 fills at
				// 127.
				g.setColor(new Color(ap.color.getRed(), ap.color.getGreen(), ap.color.getBlue(), ap.color.getAlpha() / 2));
				g.fill(under);
			}
			g.setColor(ap.color);
			// The stroke is at least 1 pixel wide, even for widths of 0 or less.
			g.setStroke(new BasicStroke((float) Math.max(ap.lineWidth, 1)));
			if (ap.drawLine) {
				g.draw(line);
			}
			// Point marks are drawn after the line so they sit on top, and they are drawn even
			// when drawLine is false.
			for (int i = 0; i < ds.size(); i++) {
				drawPoint(g, ap.pointStyle, a.getX() + share(ds.getX(i), xs[0], xs[1]) * a.getWidth(),
						a.getMaxY() - share(ds.getY(i), ys[0], ys[1]) * a.getHeight());
			}
		}
		g.setClip(clip);
	}

	private static void drawPoint(Graphics2D g, PointStyle style, double x, double y) {
		// NONE draws nothing.
		switch (style) {
			case SQUARE -> g.fill(new Rectangle2D.Double(x - 2, y - 2, 4, 4));
			case CIRCLE -> g.fill(new Ellipse2D.Double(x - 2.5, y - 2.5, 5, 5));
			case TRIANGLE -> {
				Path2D t = new Path2D.Double();
				t.moveTo(x, y - 3);
				t.lineTo(x + 3, y + 2);
				t.lineTo(x - 3, y + 2);
				t.closePath();
				g.fill(t);
			}
			case NONE -> {
			}
		}
	}
}
