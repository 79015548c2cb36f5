/*
 * Draws a pipe as a solid stroke whose width equals its diameter, following a smoothed polyline
 * built from the model's point list. update disposes the previous path, builds a new one and
 * derives the bounds from it; paintFigure then moves to the model position and strokes that cached
 * path in the line material or line color. containsPoint tests the raw point list, so hits follow
 * straight segments rather than the smoothed curve.
 */
package com.miremex.graphicaleditor.figures.markup.fluid;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.fluid.Pipe;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class FluidPipelineFigure extends AbstractShapeFigure {
	
	private final static Set<String> relevantProperties = Utilities.createHashSet(
			"x", "y", "z", "pointlist changed", "Diameter", "Line Color"
	);
	
	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	private Pipe pipe;
	
	private Path path;
	
	public FluidPipelineFigure(Pipe pipelineModel) {
		super(pipelineModel);
		pipe = pipelineModel;
	}
	
	@Override
	protected void paintFigure(Graphics g) {
		// A zero diameter would give a zero-width stroke, so that case is skipped as well.
		if ((lineColor == null && pipe.getLineMaterial() == null) || pipe.getDiameter() == 0) {
			return;
		}

		g.setAntialias(SWT.ON);
		g.translate((float)pipe.getX(), (float)pipe.getY());
		
		g.setLineJoin(SWT.JOIN_ROUND);
		
		double width = pipe.getDiameter();
		g.setLineStyle(SWT.LINE_SOLID);
		g.setLineWidthFloat((float)width);
		
		if (pipe.getLineMaterial() != null) {
			g.setForegroundPattern(Utilities.getPatternForMaterial(pipe.getLineMaterial(), getAlpha()));
		} else if (lineColor != null) {
			g.setForegroundColor(lineColor);
			g.setAlpha(lineColorAlpha);
		}

		g.drawPath(path);
		Utilities.dropLineStyle(g);

	}

	@Override
	public void update() {
		// Each update allocates a native Path, so the old one is disposed first.
		if (path != null && !path.isDisposed()) {
			path.dispose();
		}
		
		path = new Path(null);
		
		PointList pl = pipe.getPointList();
		// The third argument is derived as twice the diameter, e.g. 80 for a pipe of diameter 40.
		DrawUtilities.addSmoothPolyline(path, pl, 2 * pipe.getDiameter(), false);
		
		Utilities.findBoundsOfPath(bounds, path);
		// Margin is half the diameter plus 10, e.g. diameter 40 gives 30 on each side.
		double outlineWidth = pipe.getDiameter() / 2.0 + 10;
		bounds.expand(outlineWidth, outlineWidth);
		// Bounds come from local path coordinates and are moved to the pipe's absolute position.
		bounds.translate(pipe.getX(), pipe.getY());
		
		createLineColor(pipe.getLineColor());
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// The cached path is released here because update may never run again.
		if (path != null && !path.isDisposed()) {
			path.dispose();
		}
	}

	@Override
	public boolean containsPoint(double rx, double ry, int en) {
		
		double x = rx - pipe.getX();
		double y = ry - pipe.getY();
		
		// PointList works in ints, so coordinates and tolerance are truncated; e.g. en 2 and
		// diameter 15 give a tolerance of 9.
		return pipe.getPointList().polylineContainsPoint((int)x, (int)y, (int) (en + pipe.getDiameter() / 2));
		
	}

}
