/*
 * Draws a storage tank as two concentric 1-pixel circles centred on the model position, the inner
 * one at 90% of the outer diameter, in the line material or line color. Unlike the pipe and
 * conveyor figures, it builds and disposes its path on every paint instead of caching it. update
 * only sets square bounds around the centre and refreshes the line color. containsPoint treats the
 * whole outer disc as a hit, not just the rings.
 */
package com.miremex.graphicaleditor.figures.markup.fluid;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.fluid.StorageTank;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class FluidTankFigure extends AbstractShapeFigure {
	
	private static final Set<String> relevantProperties = Utilities.createHashSet(
		"x", "y", "z","Diameter", "Line Color"
	);
	
	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}
	
	private StorageTank storageTank;
	
	private PrecisionPoint location = new PrecisionPoint();
	
	public FluidTankFigure(StorageTank tank) {
		super(tank);
		storageTank = tank;
	}
	
	@Override
	protected void paintFigure(Graphics g) {
		if (lineColor == null && storageTank.getLineMaterial() == null) {
			return;
		}
		
		g.setAntialias(SWT.ON);
		g.setLineWidthFloat(1f);
		
		g.translate((float)storageTank.getX(), (float)storageTank.getY());
		
		Path p = new Path(null);
		
		float diameter = (float) storageTank.getDiameter();
		float width = diameter / 2;
		
		//the figure consists of 2 concentric circles
		p.addArc(-width, -width, diameter, diameter, 0, 360);
		// E.g. diameter 100 gives an outer radius of 50 and an inner radius of 45.
		float middleDiameter = diameter * 0.9f;
		float middleWidth = middleDiameter / 2;
		p.addArc(-middleWidth, -middleWidth, middleDiameter, middleDiameter, 0, 360);

		if (storageTank.getLineMaterial() != null) {
			g.setForegroundPattern(Utilities.getPatternForMaterial(storageTank.getLineMaterial(), getAlpha()));
		} else if (lineColor != null) {
			g.setForegroundColor(lineColor);
			g.setAlpha(lineColorAlpha);
		}

		g.drawPath(p);
		// The path is created for each paint, so it is released right after drawing.
		p.dispose();
	}

	@Override
	public void update() {
		// This is the half-size of the bounds: half the diameter plus 4, but at least 12. E.g.
		// diameter 100 gives 54 (a 108-wide square), while diameter 10 gives 9, which is raised to
		// 12.
		double diameterWithOutline = Math.max(12., storageTank.getDiameter() / 2. + 4.);
		
		location.setPreciseLocation(storageTank.getX(), storageTank.getY());
		bounds.setPreciseLocation(location);
		// The bounds are collapsed to a point at the centre so that expand grows them evenly on
		// all sides.
		bounds.setPreciseSize(0, 0);
		bounds.expand(diameterWithOutline, diameterWithOutline);
		
		createLineColor(storageTank.getLineColor());
	}
	
	@Override
	public boolean containsPoint(double rx, double ry, int en) {
		
		double x = rx - storageTank.getX();
		double y = ry - storageTank.getY();
		
		// A point is inside when its distance from the centre is at most the radius plus en. E.g.
		// diameter 20 and en 3 accept (10, 8), whose distance is about 12.8.
		if (Math.hypot(x, y) <= storageTank.getDiameter() / 2 + en) return true;
		
		return false;
	}

}
