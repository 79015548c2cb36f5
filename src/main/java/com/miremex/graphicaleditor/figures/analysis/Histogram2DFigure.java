package com.miremex.graphicaleditor.figures.analysis;

import com.miremex.engine.analysis.Histogram2D;
import com.miremex.engine.analysis.Histogram2DData;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.ShowTypeEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColoredExpression;
import com.miremex.objectmodel.elements.graphical.analysis.data.AbstractDataElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Histogram2DFigure extends AbstractChartFigure {

	/**
	 * Property names whose change alters the series list or a series' look; the static block also
	 * copies them into relevantProperties.
	 */
	private final static Set<String> dataRelevantProperties = Utilities.createHashSet(
			"Histogram 2d Data Expression Added",
			"Histogram 2d Data Expression Removed",
			"Item Color",
			"Item Expression",
			"Item Title");

	private final static Set<String> relevantProperties = Utilities.createHashSet(
			"x", "y", "Width", "Height",
			"Abstract Chart Background Color", "Abstract Chart Border Color",
			"Chart Area X Offset", "Chart Area Y Offset", "Chart Area Width", "Chart Area Height",
			"Chart Area Background Color", "Chart Area Border Color",
			"Legend Text Color", "Legend Size", "Legend Place", "Show Legend",
			"Labels Horizontal Position", "Labels Vertical Position",
			"Chart Area Grid Color", "Labels Text Color",
			"Histogram 2d Show Type"
	);

	static {
		// Makes relevantProperties the union of layout and data names, so getRelevantProperties
		// covers every name that affects this figure.
		relevantProperties.addAll(dataRelevantProperties);
	}

	public Histogram2DFigure(com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram2D shapeComposite) {
		super(shapeComposite);
	}

	private Histogram2D shape;
	private ArrayList<Histogram2DData> data;
	private ArrayList<Histogram2D.Appearance> appearances;
	private ArrayList<String> titles;
	private double[] values;

	@Override
	protected Histogram2D getShape() {
		return shape;
	}

	/**
	 * Sample points drawn per series in the editor preview.
	 */
	private static final int pointCount = 400;

	@Override
	protected void createShapeData() {
		final com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram2D chart = (com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram2D) this.chart;

		// Clears the series of an existing shape before they are re-added below. On the first
		// build the shape is null and the series reach it only through the lists.
		if (shape != null) {
			shape.removeAll();
		}

		int pointCount = Histogram2DFigure.pointCount;
		int numberOfSeries = chart.getHistogramDataExpressions().size();

		boolean calculateValues = true;

		// Cached samples are reused as long as the series count is unchanged. Each series takes
		// 400 (x, y) pairs, so two series need 1600 doubles.
		if (values != null && values.length == pointCount * 2 * numberOfSeries) {
			calculateValues = false;
		}
		if (calculateValues) {
			values = new double[pointCount * 2 * numberOfSeries];
		}

		data = new ArrayList<Histogram2DData>();
		appearances = new ArrayList<Histogram2D.Appearance>();
		titles = new ArrayList<String>();

		int expressionIndex = 0;
		for (ColoredExpression expr : (List<ColoredExpression>) (List) chart.getHistogramDataExpressions()) {
			String exprText = expr.getExpression();

			Histogram2DData histogramData2D = null;

			com.miremex.objectmodel.elements.graphical.analysis.data.Histogram2DData dataElement = null;

			// looking up the data element named by the expression
			AbstractContainerElement abstractContainer = ModelUtilities.getContainer(chart);
			if (abstractContainer != null) {
				for (AbstractDataElement element : abstractContainer.getAnalysisDataElements()) {
					if (element instanceof com.miremex.objectmodel.elements.graphical.analysis.data.Histogram2DData) {
						if (element.getName().equals(exprText)) {
							dataElement = (com.miremex.objectmodel.elements.graphical.analysis.data.Histogram2DData) element;
							break;
						}
					}
				}
			}

			// Defaults to the unit square when no matching data element exists or a bound fails to
			// parse.
			double horizontalRangeMin, horizontalRangeMax, verticalRangeMin, verticalRangeMax;
			horizontalRangeMin = 0;
			horizontalRangeMax = 1;
			verticalRangeMin = 0;
			verticalRangeMax = 1;

			if (dataElement != null) {
				// A parsed lower bound moves the upper default to min + 1. For example, from "5"
				// with an unparsable "to" gives 5..6. A parsed "to" then overrides it.
				try {
					horizontalRangeMin = Double.valueOf(dataElement.getHorizontalRangeFromExpression());
					horizontalRangeMax = horizontalRangeMin + 1;
				} catch (NumberFormatException e) {
				}
				try {
					horizontalRangeMax = Double.valueOf(dataElement.getHorizontalRangeToExpression());
				} catch (NumberFormatException e) {
				}
				try {
					verticalRangeMin = Double.valueOf(dataElement.getVerticalRangeFromExpression());
					verticalRangeMax = verticalRangeMin + 1;
				} catch (NumberFormatException e) {
				}
				try {
					verticalRangeMax = Double.valueOf(dataElement.getVerticalRangeToExpression());
				} catch (NumberFormatException e) {
				}

				// If envelope evaluation throws, the data is rebuilt with the single envelope 0.0.
				try {
					histogramData2D = new Histogram2DData(
							dataElement.getHorizontalIntervals(),
							horizontalRangeMin,
							horizontalRangeMax,
							dataElement.getVerticalIntervals(),
							verticalRangeMin,
							verticalRangeMax,
							dataElement.getEnvelopes());
				} catch (Exception e) {
					// envelopes expression calculation failed
					// 2D data created without envelopes
					histogramData2D = new Histogram2DData(
							dataElement.getHorizontalIntervals(),
							horizontalRangeMin,
							horizontalRangeMax,
							dataElement.getVerticalIntervals(),
							verticalRangeMin,
							verticalRangeMax,
							new double[]{0.0d});
				}
			}

			// Used when no data element matches the expression: 20 by 20 intervals over 0..1, with
			// envelopes at 0.25, 0.5 and 0.75.
			if (histogramData2D == null) {
				histogramData2D = new Histogram2DData(
						20,
						0,
						1,
						20,
						0,
						1,
						new double[]{0.25d, 0.5d, 0.75d});
			}

			int expressionOffset;

			for (int i = 0; i < pointCount; i++) {
				// Series k owns the block starting at k * 800. Each pair is stored as x at an even
				// index and y at the next odd one.
				expressionOffset = expressionIndex * pointCount * 2 + i * 2;
				if (calculateValues) {
					// x runs evenly from the lower to the upper horizontal bound. i = 0 gives the
					// minimum and i = 399 the maximum.
					values[expressionOffset] = horizontalRangeMin + (horizontalRangeMax - horizontalRangeMin) * i / (pointCount - 1);
					double x = values[expressionOffset];
					// The wave amplitude shrinks as the series index grows. The 0.5 is added
					// unscaled, so on 0..1 series 0 stays within 0.5 ± 0.4.
					values[expressionOffset + 1] = verticalRangeMin + (verticalRangeMax - verticalRangeMin) *
							Math.sin(expressionIndex + x * 150) / (expressionIndex + 2.5d) + 0.5d;
				}

				histogramData2D.add(values[expressionOffset], values[expressionOffset + 1]);
			}

			// Advances for every expression, even one that is skipped below, so each sample block
			// stays tied to its position in the expression list.
			expressionIndex++;

			// series without a color are not added to the shape
			Integer color = expr.getColor();
			if (color != null) {
				Histogram2D.Appearance appearance = new Histogram2D.Appearance(
						Utilities.createAWTColor(color)
				);

				data.add(histogramData2D);
				titles.add(expr.getTitle());
				appearances.add(appearance);

				if (shape != null) {
					shape.addHistogram2D(
							histogramData2D,
							expr.getTitle(),
							Utilities.createAWTColor(color)
					);
				}
			}

		}

		if (shape != null) {
			shape.update();
		}
	}


	@Override
	protected void createShape() {
		// Passes the lists from createShapeData. If that has not run yet, they are still null.
		final com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram2D chart =
				(com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram2D) this.chart;

		try {
			shape = new Histogram2D(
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
					chart.getShowType() == ShowTypeEnum.SHOW_ENVELOPES,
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
	protected Set<String> getDataRelevantProperties() {
		return dataRelevantProperties;
	}

}
