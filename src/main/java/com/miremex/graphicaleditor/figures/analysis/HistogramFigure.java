package com.miremex.graphicaleditor.figures.analysis;

import com.miremex.engine.analysis.Histogram;
import com.miremex.engine.analysis.HistogramData;
import com.miremex.engine.analysis.HistogramSimpleData;
import com.miremex.engine.analysis.HistogramSmartData;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.HistogramExpression;
import com.miremex.objectmodel.elements.graphical.analysis.data.AbstractDataElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class HistogramFigure extends AbstractChartFigure {

	/**
	 * Property names whose change alters the series list or a series' colors, line width or title.
	 */
	private final static Set dataRelevantProperties = Utilities.createHashSet(
			"Histogram Data Expression Added",
			"Histogram Data Expression Removed",
			"Item Color High Percent",
			"Item Color Low Percent",
			"Item Color Mean",
			"Item Color CDF",
			"Item Color PDF",
			"Item Line Width",
			"Item Title");

	private final static Set<String> relevantProperties = Utilities.createHashSet(
			"x", "y", "Width", "Height",
			"Abstract Chart Background Color", "Abstract Chart Border Color",
			"Chart Area X Offset", "Chart Area Y Offset", "Chart Area Width", "Chart Area Height",
			"Chart Area Background Color", "Chart Area Border Color",
			"Legend Text Color", "Legend Size", "Legend Place", "Show Legend",
			"Labels Horizontal Position", "Labels Vertical Position",
			"Chart Area Grid Color", "Labels Text Color",
			"Histogram Show PDF Type", "Histogram Show CDF Type", "Histogram Show Mean Type", "Bars Relative Width"
	);

	static {
		// Makes relevantProperties the union of layout and data names, so getRelevantProperties
		// covers every name that affects this figure.
		relevantProperties.addAll(dataRelevantProperties);
	}

	public HistogramFigure(com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram shapeComposite) {
		super(shapeComposite);
	}

	private Histogram shape;
	private ArrayList<HistogramData> data;
	private ArrayList<Histogram.Appearance> appearances;
	private ArrayList<String> titles;
	private double[] values;

	@Override
	protected Histogram getShape() {
		return shape;
	}

	/**
	 * Sample values per series in the editor preview.
	 */
	private static final int pointCount = 100;

	@Override
	protected void createShapeData() {
		final com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram chart =
				(com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram) this.chart;

		if (shape != null) {
			shape.removeAll();
		}

		int sizeExpressions = chart.getHistogramDataExpressions().size();
		int sizeData = pointCount;

		boolean calculateValues = true;

		// Cached samples are reused while the series count is unchanged. Series k occupies indices
		// k * 100 up to k * 100 + 99.
		if (values != null && values.length == sizeExpressions * sizeData) {
			calculateValues = false;
		}
		if (calculateValues) {
			values = new double[sizeData * sizeExpressions];
		}

		data = new ArrayList();
		appearances = new ArrayList();
		titles = new ArrayList();

		int expressionIndex = 0;
		for (HistogramExpression expr : (List<HistogramExpression>) (List) chart.getHistogramDataExpressions()) {
			String exprText = expr.getExpression();
			HistogramData histogramData = null;

			// looking up the data element named by the expression
			com.miremex.objectmodel.elements.graphical.analysis.data.HistogramData dataElement = null;
			AbstractContainerElement abstractContainer = ModelUtilities.getContainer(chart);
			if (abstractContainer != null) {
				// The first data element of the right type whose name equals the expression text
				// wins.
				outer:
				for (AbstractDataElement element : abstractContainer.getAnalysisDataElements()) {
					if (element instanceof com.miremex.objectmodel.elements.graphical.analysis.data.HistogramData) {
						if (element.getName().equals(exprText)) {
							dataElement = (com.miremex.objectmodel.elements.graphical.analysis.data.HistogramData) element;
							break outer;
						}
					}
				}
			}


			double rangeMin = 0;
			double rangeMax = 1;

			if (dataElement != null) {
				if (dataElement.isMinMaxAutodetect()) {
					// The range starts at 0 and spans the interval count times the initial size.
					// Without a parsable size this is 1 / N per interval. For example, 10
					// intervals give 0.1 each, so the range is 0..1.
					double intervalSizeInitial = 1d / dataElement.getNumberOfIntervals();
					try {
						intervalSizeInitial = Double.valueOf(dataElement.getInitialIntervalSize());
					} catch (NumberFormatException e) {
					}
					rangeMax = rangeMin + intervalSizeInitial * dataElement.getNumberOfIntervals();

					histogramData = new HistogramSmartData(
							dataElement.getNumberOfIntervals(),
							intervalSizeInitial,
							dataElement.isCalculateCDF(),
							dataElement.isCalculatePercentiles(),
							dataElement.getLowPercent(),
							dataElement.getHighPercent());
				} else {
					try {
						rangeMin = Double.valueOf(dataElement.getRangeMinExpression());
					} catch (NumberFormatException e) {
					}
					// The upper bound defaults to min + 1 and is then overridden if the max
					// expression parses.
					rangeMax = rangeMin + 1;
					try {
						rangeMax = Double.valueOf(dataElement.getRangeMaxExpression());
					} catch (NumberFormatException e) {
					}

					histogramData = new HistogramSimpleData(
							dataElement.getNumberOfIntervals(),
							rangeMin,
							rangeMax,
							dataElement.isCalculateCDF(),
							dataElement.isCalculatePercentiles(),
							dataElement.getLowPercent(),
							dataElement.getHighPercent());

				}
			}

			// Used when no data element matches the expression: 10 intervals over 0..1, with CDF
			// and percentiles on and percents 0.1 and 0.0.
			if (histogramData == null) {
				histogramData = new HistogramSimpleData(
						10,
						0,
						1,
						true,
						true,
						0.1,
						0.0
				);
			}

			int offset = 0;
			for (int i = 0; i < sizeData; i++, offset++) {
				int expressionOffset = expressionIndex * sizeData + offset;

				if (calculateValues) {
					// making a pile of sample values for the preview
					double delta = 1d * i / (sizeData - 1) - 0.5d;
					delta = 2 * delta;
					delta = Math.signum(delta) * delta * delta;

					// The factor 0.5 + delta spans -0.5..1.5, so samples can fall outside the
					// range. With range 0..1 and a single series, i = 99 gives 1.5 * 3/2 = 2.25.
					values[expressionOffset] = rangeMin + (rangeMax - rangeMin) * (0.5d + delta) * (expressionIndex + 3) / (sizeExpressions + 1);
				}

				histogramData.add(values[expressionOffset]);
			}

			expressionIndex++;

			Histogram.Appearance appearance = new Histogram.Appearance(
					Utilities.createAWTColor(expr.getColorLowPercent()),
					Utilities.createAWTColor(expr.getColorHighPercent()),
					Utilities.createAWTColor(expr.getColorPDF()),
					Utilities.createAWTColor(expr.getColorCDF()),
					expr.getLineWidth(),
					Utilities.createAWTColor(expr.getColorMean())
			);

			data.add(histogramData);
			titles.add(expr.getTitle());
			appearances.add(appearance);

			// Series go straight into an existing shape as well as into the lists that the
			// constructor uses on the first build.
			if (shape != null) {
				shape.addHistogram(
						histogramData,
						expr.getTitle(),
						Utilities.createAWTColor(expr.getColorLowPercent()),
						Utilities.createAWTColor(expr.getColorHighPercent()),
						Utilities.createAWTColor(expr.getColorPDF()),
						Utilities.createAWTColor(expr.getColorCDF()),
						expr.getLineWidth(),
						Utilities.createAWTColor(expr.getColorMean())
				);
			}
		}

		if (shape != null) {
			shape.update();
		}
	}


	@Override
	protected void createShape() {
		// Passes the lists from createShapeData. If that has not run yet, they are still null.
		final com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram chart =
				(com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram) this.chart;

		try {
			shape = new Histogram(
					null,
					true,
					0, 0,
					chart.getWidth(), chart.getHeight(),
					Utilities.createAWTColor(chart.getBackgroundColor()),
					Utilities.createAWTColor(chart.getBorderColor()),
					chart.getChartArea().getXOffset(),
					chart.getChartArea().getYOffset(),
					chart.getChartArea().getWidth(),
					chart.getChartArea().getHeight(),
					Utilities.createAWTColor(chart.getChartArea().getBackgroundColor()),
					Utilities.createAWTColor(chart.getChartArea().getBorderColor()),
					Utilities.createAWTColor(chart.getLegend().getTextColor()),
					this.chart.isShowLegend() ? this.chart.getLegend().getSize() : 0,
					chart.getLegend().getPlace().getEngineObject(),
					chart.getLabels().getHorLabelsPosition().getEngineObject(),
					chart.getLabels().getVerLabelsPosition().getEngineObject(),
					Utilities.createAWTColor(chart.getChartArea().getGridColor()),
					Utilities.createAWTColor(chart.getLabels().getTextColor()),
					chart.isShowPDF(),
					chart.isShowCDF(),
					chart.isShowMean(),
					chart.getBars().getRelativeWidth(),
					data,
					titles,
					appearances
			) {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean isJava2DSwingPresentation() {
					return true;
				}
			};
			shape.update();
		} catch (Exception e) {
			ErrorHandlingUtils.log(MireMexGraphicalEditorPlugin.getDefault(), e);
		}
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	protected Set getDataRelevantProperties() {
		return dataRelevantProperties;
	}

}
