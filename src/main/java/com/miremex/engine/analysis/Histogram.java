/*
 * Draws HistogramData items on one shared x scale. The first pass finds the union of all interval
 * ranges and the tallest PDF, then the grids are drawn. After that, each histogram draws its PDF
 * bars, CDF line and mean line in the colors of the Appearance at the same index.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.Agent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Histograms over one x scale (the union of their intervals): the PDF as bars of the relative
 * width of their intervals (those under the low percentile and over the high one in their own
 * colors), the CDF as a line, and the mean as a vertical line. The y scale runs from 0 to the
 * largest PDF, or to 1 when the CDF is shown.
 */
public class Histogram extends Chart<HistogramData> {
	private static final long serialVersionUID = 1L;

	/** How a histogram is drawn. */
	public static class Appearance implements Serializable {
		private static final long serialVersionUID = 1L;

		final Color lowPercent, highPercent, pdf, cdf, mean;
		final double lineWidth;

		public Appearance(Color lowPercent, Color highPercent, Color pdf, Color cdf, double lineWidth, Color mean) {
			this.lowPercent = lowPercent;
			this.highPercent = highPercent;
			this.pdf = pdf;
			this.cdf = cdf;
			this.lineWidth = lineWidth;
			this.mean = mean;
		}
	}

	private final List<Appearance> appearances = new ArrayList<>();
	private final GridPosition horLabels, verLabels;
	private final Color gridColor, labelsColor;
	private final boolean showPDF, showCDF, showMean;
	private final double relativeWidth;

	public Histogram(Agent owner, boolean visible, double x, double y, double width, double height, Color background,
			Color border, double areaX, double areaY, double areaWidth, double areaHeight, Color areaBackground,
			Color areaBorder, Color legendTextColor, double legendSize, LegendPlace legendPlace, GridPosition horLabels,
			GridPosition verLabels, Color gridColor, Color labelsColor, boolean showPDF, boolean showCDF,
			boolean showMean, double relativeWidth, List<HistogramData> data, List<String> titles,
			List<Appearance> appearances) {
		super(owner, visible, x, y, width, height, background, border, areaX, areaY, areaWidth, areaHeight, areaBackground,
				areaBorder, legendTextColor, legendSize, legendPlace);
		this.horLabels = horLabels;
		this.verLabels = verLabels;
		this.gridColor = gridColor;
		this.labelsColor = labelsColor;
		this.showPDF = showPDF;
		this.showCDF = showCDF;
		this.showMean = showMean;
		this.relativeWidth = relativeWidth;
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				add(data.get(i), titles.get(i), appearances.get(i));
			}
		}
	}

	public void addHistogram(HistogramData data, String title, Color lowPercent, Color highPercent, Color pdf, Color cdf,
			double lineWidth, Color mean) {
		add(data, title, new Appearance(lowPercent, highPercent, pdf, cdf, lineWidth, mean));
	}

	private void add(HistogramData data, String title, Appearance appearance) {
		addItem(data, title, appearance.pdf);
		appearances.add(appearance);
	}

	@Override
	public void removeAll() {
		super.removeAll();
		appearances.clear();
	}

	@Override
	protected void drawArea(Graphics2D g, Rectangle2D a) {
		// getIntervalStart(n) is the end of the last interval, so s and e cover a histogram's
		// whole range.
		double from = Double.NaN, to = Double.NaN, top = 0;
		for (HistogramData d : items) {
			double s = d.getIntervalStart(0), e = d.getIntervalStart(d.getNumberOfIntervals());
			from = Double.isNaN(from) ? s : Math.min(from, s);
			to = Double.isNaN(to) ? e : Math.max(to, e);
			for (int i = 0; i < d.getNumberOfIntervals(); i++) {
				top = Math.max(top, d.getPDF(i));
			}
		}
		// With no histograms the x scale falls back to 0..1.
		if (Double.isNaN(from)) {
			from = 0;
			to = 1;
		}
		// The CDF reaches 1, so showing it fixes the top at 1; otherwise the largest PDF sets the
		// top, or 1 when every PDF is 0.
		top = showCDF ? 1 : top > 0 ? top : 1;
		drawGrid(g, a, false, false, from, to, horLabels, gridColor, labelsColor, numbers(from, to));
		drawGrid(g, a, true, false, 0, top, verLabels, gridColor, labelsColor, numbers(0, top));
		for (int k = 0; k < items.size(); k++) {
			HistogramData d = items.get(k);
			Appearance ap = appearances.get(k);
			int n = d.getNumberOfIntervals();
			// Without computed percentiles or data, the infinite bounds mean no bar gets the low
			// or high color.
			boolean pct = d.isPercentilesCalculated() && d.count() > 0;
			double low = pct ? d.getPercentLow() : Double.NEGATIVE_INFINITY;
			double high = pct ? d.getPercentHigh() : Double.POSITIVE_INFINITY;
			double gap = (1 - relativeWidth) / 2;
			for (int i = 0; showPDF && i < n; i++) {
				double s = d.getIntervalStart(i), e = d.getIntervalStart(i + 1);
				// Only intervals wholly at or below low, or wholly at or above high, get those
				// colors. With low 2, the interval 1..2 is low-colored, but 1.5..2.5 keeps the PDF
				// color.
				Color c = e <= low ? ap.lowPercent : s >= high ? ap.highPercent : ap.pdf;
				// Each bar is inset by the gap on both sides: with relativeWidth 0.8, the interval
				// 10..20 draws from 11 to 19.
				double x0 = a.getX() + share(s + gap * (e - s), from, to) * a.getWidth();
				double x1 = a.getX() + share(e - gap * (e - s), from, to) * a.getWidth();
				double h = share(d.getPDF(i), 0, top) * a.getHeight();
				fill(g, c, new Rectangle2D.Double(x0, a.getMaxY() - h, x1 - x0, h));
			}
			// This stroke width is used for both the CDF line and the mean line.
			g.setStroke(new BasicStroke((float) Math.max(ap.lineWidth, 1)));
			if (showCDF && d.isCDFCalculated() && ap.cdf != null) {
				Path2D cdf = new Path2D.Double();
				cdf.moveTo(a.getX() + share(d.getIntervalStart(0), from, to) * a.getWidth(),
						a.getMaxY() - share(n > 0 && d.count() > 0 ? d.getCDF(0) - d.getPDF(0) : 0, 0, top) * a.getHeight());
				for (int i = 0; i < n; i++) {
					// Each CDF value is plotted at the end of its own interval.
					cdf.lineTo(a.getX() + share(d.getIntervalStart(i + 1), from, to) * a.getWidth(),
							a.getMaxY() - share(d.getCDF(i), 0, top) * a.getHeight());
				}
				g.setColor(ap.cdf);
				g.draw(cdf);
			}
			if (showMean && d.count() > 0 && ap.mean != null) {
				// The mean is drawn as a line across the area's full height at its x position.
				double x = a.getX() + share(d.mean(), from, to) * a.getWidth();
				g.setColor(ap.mean);
				g.draw(new Line2D.Double(x, a.getY(), x, a.getMaxY()));
			}
		}
	}
}
