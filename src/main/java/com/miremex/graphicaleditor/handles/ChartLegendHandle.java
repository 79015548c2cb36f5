/*
 * Puts a diamond handle at the middle of the legend's inner edge, on the side named by the legend
 * place, and starts a legend edit operation. The handle is neither painted nor hit while the chart
 * model hides the legend. getBounds refreshes legendPoint, which paintFigure then uses as the
 * point to draw at.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.analysis.EditableChart;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.ChartLegendEditOperation;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.PlaceEnum;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

public class ChartLegendHandle extends AbstractHandle {

	private EditableChart chart;
	private PrecisionPoint legendPoint = new PrecisionPoint(0, 0); 
	
	public ChartLegendHandle(EditableChart chart) {
		this.chart = chart;
	}
	
	@Override
	public Class<? extends AbstractHandleOperation> getOperationClass() {
		return ChartLegendEditOperation.class;
	}
	
	@Override
	public Cursor getCursor() {
		return MireMexCursors.GE_LEGEND;
	}
	
	@Override
	protected void paintFigure(Graphics g) {
		if (chart.getModel().isShowLegend()) {
			int w = 3;
			
			g.translate(legendPoint.x, legendPoint.y);
			g.rotate(45.0f);
			g.fillRectangle(-w, -w, 6, 6);
			g.rotate(-45.0f);
			w++;
			g.drawLine(0, -w, w, 0);
			g.drawLine(w, 0, 0, w);
			g.drawLine(0, w, -w, 0);
			g.drawLine(-w, 0, 0, -w);
		}
	}

	@Override
	public Point getPosition() {
		double x = 0, y = 0;
		x = chart.getX();
		y = chart.getY();
		// North and south step inward from the top or bottom by the legend size, at mid-width.
		// East steps inward from the right, at mid-height. Any other place falls to the last case,
		// which steps in from the left.
		if (chart.getLegendPlace() == PlaceEnum.NORTH) {
			x += chart.getWidth() / 2.0;
			y += chart.getLegendSize();
		} else if (chart.getLegendPlace() == PlaceEnum.EAST ) {
			x += chart.getWidth() - chart.getLegendSize();
			y += chart.getHeight() / 2.0;
		} else if (chart.getLegendPlace() == PlaceEnum.SOUTH) {
			x += chart.getWidth() / 2.0;
			y += chart.getHeight() - chart.getLegendSize();
		} else {
			x += chart.getLegendSize();
			y += chart.getHeight() / 2.0;
		}
		
		legendPoint.setPreciseLocation(x, y);
		// Offsets are worked out in model units and scaled once at the end. For example, a chart
		// at x 10 with width 100, legend north and scale 2 gives x 120.
		legendPoint.scale(scale);
		return legendPoint;
	}
	
	@Override
	public Rectangle getBounds() {
		getPosition();
		final int d = 4;
		bounds.x = (int) Math.ceil(legendPoint.x) - d;
		bounds.y = (int) Math.ceil(legendPoint.y) - d;
		bounds.width = 2 * d + 1;
		bounds.height = 2 * d + 1;
		return bounds;
	}
	
	@Override
	public boolean containsPoint(int x, int y, int tolerance) {
		if (!chart.getModel().isShowLegend()) return false;
		return super.containsPoint(x, y, tolerance);
	}
	
}
