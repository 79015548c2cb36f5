/*
 * Draws a bulk conveyor belt as a solid, round-joined stroke along its segments, using the model's
 * line material or line color. update replaces a cached SWT path built from the segments in
 * coordinates relative to the model position, then recomputes the bounds, so it must run before
 * paintFigure strokes that path. paintFigure moves the graphics origin to the model position, and
 * containsPoint measures each click against the segments in that same local frame.
 */
package com.miremex.graphicaleditor.figures.markup.fluid;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.fluid.BulkConveyorBelt;
import com.miremex.ui.ShiftedSegment;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class FluidConveyorFigure extends AbstractShapeFigure {
	
	private final static Set<String> relevantProperties = Utilities.createHashSet(
		"x", "y", "z", "pointlist changed", "Width", "Line Color"
	);
	
	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	private BulkConveyorBelt conveyor;
	
	private Path path;
	
	public FluidConveyorFigure(BulkConveyorBelt conveyor) {
		super(conveyor);
		this.conveyor = conveyor;
	}

	@Override
	protected void paintFigure(Graphics g) {
		// Nothing is drawn without a material or a color; when both exist, the material wins.
		if (lineColor == null && conveyor.getLineMaterial() == null) {
			return;
		}
		
		g.setAntialias(SWT.ON);
		// The path is in local coordinates, so the origin moves to the model position before
		// drawing.
		g.translate((float)conveyor.getX(), (float)conveyor.getY());
		
		g.setLineJoin(SWT.JOIN_ROUND);
		double width = conveyor.getWidth();
		g.setLineStyle(SWT.LINE_SOLID);
		g.setLineWidthFloat((float)width);

		if (conveyor.getLineMaterial() != null) {
			g.setForegroundPattern(Utilities.getPatternForMaterial(conveyor.getLineMaterial(), getAlpha()));
		} else if(lineColor != null) {
			g.setForegroundColor(lineColor);
			g.setAlpha(lineColorAlpha);
		}

		g.drawPath(path);
		Utilities.dropLineStyle(g);
	}

	@Override
	public void update() {
		// A Path holds a native resource, so the previous one is released before it is replaced.
		if (path != null && !path.isDisposed()) {
			path.dispose();
		}
		
		path = new Path(null);

		DrawUtilities.addSegmentsToPath(path, conveyor.getSegments(), 1);
		
		Utilities.findBoundsOfPath(bounds, path);
		// The margin is 10 plus half the stroke width, e.g. width 20 gives 20 on each side.
		double outlineWidth = 10.0 + conveyor.getWidth() / 2.0;
		bounds.expand(outlineWidth, outlineWidth);
		// Path bounds are local, so they are shifted into absolute coordinates.
		bounds.translate(conveyor.getX(), conveyor.getY());
		
		createLineColor(conveyor.getLineColor());
	}

	@Override
	public void dispose() {
		super.dispose();
		if (path != null && !path.isDisposed()) {
			path.dispose();
		}
	}

	@Override
	public boolean containsPoint(double rx, double ry, int en) {
		
		double x = rx - conveyor.getX();
		double y = ry - conveyor.getY();
		// The tolerance is en plus half the belt width, e.g. en 3 and width 8 give a radius of 7.
		double r = en + conveyor.getWidth() / 2;

		// One nearby segment is enough for a hit; with no segments the result is false.
		for (ShiftedSegment seg : conveyor.getSegments()) {
			if (seg.isNear(x, y, r)) return true;
		}
		
		return false;
	}
}
