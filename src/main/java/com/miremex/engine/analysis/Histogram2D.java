/*
 * Draws several 2D histograms on one grid whose x and y ranges are the union of all series'
 * ranges. drawArea first computes that union and draws both grids with number labels. For each
 * series it then fills the non-empty cells in the series color, with an opacity scaled to that
 * series' fullest cell. When showEnvelopes is set, it also draws each envelope as a darker line
 * through the column centers. Colors are read by index, so item k is paired with the color given
 * for it in the same order.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.Agent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 2D histograms over the union of their ranges: each cell in the series color, the more opaque
 * the more points it holds (the fullest cell of the series fully), and the envelope lines when
 * they are shown.
 */
public class Histogram2D extends Chart<Histogram2DData> {
	private static final long serialVersionUID = 1L;

	/** How a 2D histogram is drawn. */
	public static class Appearance implements Serializable {
		private static final long serialVersionUID = 1L;

		final Color color;

		public Appearance(Color color) {
			this.color = color;
		}
	}

	private final GridPosition horLabels, verLabels;
	private final Color gridColor, labelsColor;
	private final boolean showEnvelopes;

	public Histogram2D(Agent owner, boolean visible, double x, double y, double width, double height,
			Color background, Color border, double areaX, double areaY, double areaWidth, double areaHeight,
			Color areaBackground, Color areaBorder, Color legendTextColor, double legendSize, LegendPlace legendPlace,
			GridPosition horLabels, GridPosition verLabels, Color gridColor, Color labelsColor, boolean showEnvelopes,
			List<Histogram2DData> data, List<String> titles, List<Appearance> appearances) {
		super(owner, visible, x, y, width, height, background, border, areaX, areaY, areaWidth, areaHeight, areaBackground,
				areaBorder, legendTextColor, legendSize, legendPlace);
		this.horLabels = horLabels;
		this.verLabels = verLabels;
		this.gridColor = gridColor;
		this.labelsColor = labelsColor;
		this.showEnvelopes = showEnvelopes;
		// When data is null, nothing is added and appearances is never read; otherwise its colors
		// are passed in the same order as data and titles.
		if (data != null) {
			List<Color> colors = new ArrayList<>();
			appearances.forEach(ap -> colors.add(ap.color));
			addAll(data, titles, colors);
		}
	}

	public void addHistogram2D(Histogram2DData data, String title, Color color) {
		addItem(data, title, color);
	}

	@Override
	protected void drawArea(Graphics2D g, Rectangle2D a) {
		// The 0 and 1 defaults survive only when there are no items, because the first item (k ==
		// 0) replaces them outright rather than being merged with them.
		double x0 = 0, x1 = 1, y0 = 0, y1 = 1;
		for (int k = 0; k < items.size(); k++) {
			Histogram2DData d = items.get(k);
			x0 = k == 0 ? d.getXMin() : Math.min(x0, d.getXMin());
			x1 = k == 0 ? d.getXMax() : Math.max(x1, d.getXMax());
			y0 = k == 0 ? d.getYMin() : Math.min(y0, d.getYMin());
			y1 = k == 0 ? d.getYMax() : Math.max(y1, d.getYMax());
		}
		drawGrid(g, a, false, false, x0, x1, horLabels, gridColor, labelsColor, numbers(x0, x1));
		drawGrid(g, a, true, false, y0, y1, verLabels, gridColor, labelsColor, numbers(y0, y1));
		for (int k = 0; k < items.size(); k++) {
			Histogram2DData d = items.get(k);
			Color c = colors.get(k);
			int max = d.getMaxHits(), nx = d.getHorizontalIntervals(), ny = d.getVerticalIntervals();
			// A series with no color, or with no point in any cell, is skipped whole, envelopes
			// included; this also keeps max away from zero in the alpha division below.
			if (c == null || max == 0) {
				continue;
			}
			// Cell size in data units: xMin 0, xMax 10 and nx 5 give cw 2, so cell i = 2 spans 4
			// to 6. Each edge is then mapped onto the union range, so a narrower series sits where
			// its values belong.
			double cw = (d.getXMax() - d.getXMin()) / nx, ch = (d.getYMax() - d.getYMin()) / ny;
			for (int i = 0; i < nx; i++) {
				for (int j = 0; j < ny; j++) {
					if (d.getHits(i, j) > 0) {
						double l = a.getX() + share(d.getXMin() + i * cw, x0, x1) * a.getWidth();
						double r = a.getX() + share(d.getXMin() + (i + 1) * cw, x0, x1) * a.getWidth();
						// Screen y grows downwards, so row j = 0 is at the bottom and its top edge
						// comes from boundary j + 1.
						double t = a.getMaxY() - share(d.getYMin() + (j + 1) * ch, y0, y1) * a.getHeight();
						double b = a.getMaxY() - share(d.getYMin() + j * ch, y0, y1) * a.getHeight();
						// Integer arithmetic keeps alpha between 40 and 255 for any non-empty
						// cell: the fullest cell gets 255, and with max 10 a single hit gets 40 +
						// 215 / 10 = 61.
						g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 40 + 215 * d.getHits(i, j) / max));
						g.fill(new Rectangle2D.Double(l, t, r - l, b - t));
					}
				}
			}
			for (int e = 0; showEnvelopes && e < d.getEnvelopesCount(); e++) {
				Path2D line = new Path2D.Double();
				boolean open = false;
				for (int i = 0; i < nx; i++) {
					double v = d.getEnvelope(e, i);
					// An empty column yields NaN, which ends the current segment, so the next
					// non-empty column starts afresh with moveTo instead of bridging the gap.
					if (Double.isNaN(v)) {
						open = false;
						continue;
					}
					double px = a.getX() + share(d.getXMin() + (i + 0.5) * cw, x0, x1) * a.getWidth();
					double py = a.getMaxY() - share(v, y0, y1) * a.getHeight();
					if (open) {
						line.lineTo(px, py);
					} else {
						line.moveTo(px, py);
						open = true;
					}
				}
				g.setColor(c.darker());
				g.setStroke(new BasicStroke(1.5f));
				g.draw(line);
			}
		}
	}
}
