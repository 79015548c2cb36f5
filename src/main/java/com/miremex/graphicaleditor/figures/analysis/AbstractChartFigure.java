package com.miremex.graphicaleditor.figures.analysis;

import com.miremex.engine.analysis.Chart;
import com.miremex.engine.analysis.TimeColorChart;
import com.miremex.engine.analysis.TimePlot;
import com.miremex.engine.analysis.TimeStackChart;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.graphics3d.Graphics2DRenderer;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.ITimeChart;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.awt.Graphics2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import javax.swing.JComponent;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

/**
 * Base for chart figures that render an engine chart off-screen and repaint the cached image until
 * a relevant property change marks it dirty.
 */
public abstract class AbstractChartFigure extends AbstractShapeFigure implements PropertyChangeListener {

	/**
	 * Renderer for this figure.
	 */
	protected final Graphics2DRenderer renderer = new Graphics2DRenderer();

	/**
	 * Chart for which this object is created.
	 */
	protected AbstractChart chart;

	/**
	 * Indicates if the shape needs to be updated.
	 */
	private boolean shapeDirty = true;

	/**
	 * Indicates if the shape data needs to be updated.
	 */
	private boolean dataDirty = true;

	private int chartWidth;
	private int chartHeight;

	/**
	 * Creates new AbstractChartFigure for the given chart.
	 * @param chart chart for who the figure is created
	 */
	public AbstractChartFigure(AbstractChart chart) {
		super(chart);
		this.chart = chart;
		// Paired with the removal in dispose().
		this.chart.addPropertyChangeListener(this);
	}

	/* (non-Javadoc)
	 * @see com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure#update()
	 */
	@Override
	public void update() {
		double[] absPos = new double[]{chart.getX(), chart.getY()};
		Utilities.convertToAbsolute(absPos, chart.getGroup());
		// The size is rounded up, e.g. 120.2 becomes 121. It is also the off-screen render size.
		chartWidth = Utilities.doubleToInteger(Math.ceil(chart.getWidth()));
		chartHeight = Utilities.doubleToInteger(Math.ceil(chart.getHeight()));
		bounds.setPreciseBounds(absPos[0], absPos[1], chartWidth, chartHeight);
	}

	protected abstract void createShapeData();

	protected abstract void createShape();

	protected abstract Chart<?> getShape();


	protected abstract Set<String> getDataRelevantProperties();

	/**
	 * Paints chart.
	 */
	protected void paintComponent(Graphics2D g) {
		if (getShape() != null) {
			final JComponent jComponent = getShape().getJComponent();
			// Prepares the unrealized Swing component (peer, size, visibility, layout) so that
			// paint() draws it at the chart size.
			jComponent.addNotify();
			jComponent.setSize(chartWidth, chartHeight);
			jComponent.setVisible(true);
			jComponent.validate();
			jComponent.paint(g);
		}
	}

	/* (non-Javadoc)
	 * @see com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure#paint(org.eclipse.draw2d.Graphics)
	 */
	@Override
	public void paint(Graphics graphics) {
		// Sets the figure alpha, then paints only this figure's content.
		graphics.setAlpha(getAlpha());
		paintFigure(graphics);
	}

	/**
	 * Recreates the shape and its data when they are marked dirty, renders them
	 * and paints the rendered image at the figure bounds.
	 */
	@Override
	public void paintFigure(Graphics graphics) {
		// The shape is built before its data, because createShapeData fills the existing shape.
		if (shapeDirty) {
			createShape();
			if (getShape() != null) {
				Utilities.clearDoubleBuffering(getShape().getJComponent());
			}
		}
		if (dataDirty) {
			createShapeData();
		}
		// Re-rendering happens only when something is dirty. The flags are cleared only after the
		// image is rendered.
		if (shapeDirty || dataDirty) {
			renderer.prepareRendering(chartWidth, chartHeight);
			paintComponent(renderer.getGraphics2D());
			renderer.renderImage(isIgnored());

			shapeDirty = false;
			dataDirty = false;
		}
		// paint image
		graphics.translate((float) bounds.preciseX(), (float) bounds.preciseY());
		graphics.setAntialias(SWT.ON);
		renderer.paintRenderedImage(graphics);
	}

	@Override
	public Rectangle getBounds() {
		return bounds;
	}

	public boolean containsPoint(int x, int y) {
		return containsPoint(x, y, 0);
	}

	/**
	 * Checks if the point lies within the figure bounds extended by the given delta.
	 * @param pX point X
	 * @param pY point Y
	 * @param d delta
	 * @return the point is contains
	 */
	@Override
	public boolean containsPoint(double pX, double pY, int d) {
		// Half-open range widened by d on every side: x 10, width 20 and d 2 accept 8 <= pX < 32.
		if (pX >= bounds.x - d && pX < bounds.x + bounds.width + d && pY >= bounds.y - d && pY < bounds.y + bounds.height + d) {
			return true;
		}
		return false;
	}

	@Override
	public void dispose() {
		super.dispose();
		renderer.dispose();
		chart.removePropertyChangeListener(this);
	}

	//==========================================================================
	// PropertyChangeListener methods
	//==========================================================================

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Moving the chart only changes bounds, so x and y never trigger a re-render.
		if (!"x".equals(evt.getPropertyName()) && !"y".equals(evt.getPropertyName())) {
			// Data properties are checked first, so a name that is in both sets marks only the
			// data dirty.
			if (getDataRelevantProperties().contains(evt.getPropertyName())) {
				dataDirty = true;
			} else if (getRelevantProperties().contains(evt.getPropertyName()) || "Exclude From Build".equals(evt.getPropertyName())) {
				shapeDirty = true;
			}
		}
	}
	
	//==========================================================================
	// XJAL Utilities
	//==========================================================================

	protected static double createDoubleValue(double n1, double n2) {
		// Uniform value from n1 up to, but excluding, n2.
		return n1 + (n2 - n1) * Math.random();
	}

	/**
	 * Method for setting IDE-driven mode to the <code>TimePlot</code>.
	 */
	protected static void setupChartForDateFormatting(final Chart<?> chart, final ITimeChart timeChart) {
		String formatPattern = ModelUtilities.getDateFormatPattern(timeChart.getLabelFormat());
		// Without a date pattern the chart is left unchanged.
		if (formatPattern == null) {
			return;
		}
		// build increment step
		long increment;
		// The finest unit found in the pattern wins, so the checks run from milliseconds up to
		// days. Uppercase 'M' (month) is not matched.
		if (formatPattern.indexOf('S') >= 0) { // millisecond
			increment = 1;
		} else if (formatPattern.indexOf('s') >= 0) {
			increment = 1000;
		} else if (formatPattern.indexOf('m') >= 0) {
			increment = 1000 * 60;
		} else if (formatPattern.indexOf('H') >= 0 || formatPattern.indexOf('k') >= 0 || formatPattern.indexOf('K') >= 0
				|| formatPattern.indexOf('h') >= 0 || formatPattern.indexOf('a') >= 0) {
			increment = 1000 * 60 * 60;
		} else {
			increment = 1000 * 60 * 60 * 24;
		}

		// Generate initial calendar
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// The base is today at local midnight.
		final Date base = calendar.getTime();
		if (chart instanceof TimePlot) {
			((TimePlot) chart).setIDEDrivenMode_xjal(base, increment);
		} else if (chart instanceof TimeStackChart) {
			((TimeStackChart) chart).setIDEDrivenMode_xjal(base, increment);
		} else if (chart instanceof TimeColorChart) {
			((TimeColorChart) chart).setIDEDrivenMode_xjal(base, increment);
		}
	}

	@Override
	public boolean isIgnored() {
		return ModelUtilities.isIgnored(chart);
	}

}
