/*
 * Draws a railroad switch as a gray filled and stroked circle centred on the model's x/y. update
 * derives the radius from the model and sets square bounds around it. zoomChanged only stores the
 * zoom, so a new zoom changes the bounds at the next update and the circle at the next paint.
 */
package com.miremex.graphicaleditor.figures.markup.rail;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class RailroadSwitchFigure extends AbstractShapeFigure implements ZoomListener {

	private RailroadSwitch railroadSwitch;
	private double zoom = 1;
	/**
	 * Set by update and read by paintFigure; it stays 0 until update has run.
	 */
	double radius;
	private static final Set<String> relevantProperties = Utilities.createHashSet("x", "y", "Rotation");

	public RailroadSwitchFigure(RailroadSwitch s) {
		super(s);
		this.railroadSwitch = s;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.setAntialias(SWT.ON);
		graphics.setLineWidthFloat(0);

		graphics.translate((float)railroadSwitch.getX(), (float)railroadSwitch.getY());
		final Path path = new Path(null);
		float outerRadius = (float)getOuterRadius(radius, zoom);
		final float r2 = 2 * outerRadius;
		// A full 360-degree arc inside the square from -r to r, which is a circle centred on the
		// translated origin.
		path.addArc(- outerRadius, - outerRadius, r2, r2, 0, 360);

		graphics.setForegroundColor(ColorConstants.gray);
		// The stroke is one fifth of the outer radius.
		graphics.setLineWidthFloat(outerRadius / 5f);
		graphics.fillPath(path);
		graphics.drawPath(path);
		// The path is created for each paint and released right after use.
		path.dispose();
	}

	public static double getOuterRadius(double radius, double zoom) {
		// Adds a margin of 4 divided by the zoom, with the zoom floored at 1. With radius 6, zoom
		// 1 gives 10 and zoom 2 gives 8.
		return radius + 4d / Math.max(zoom, 1d);
	}

	public static double getRadius(RailroadSwitch rs) {
		// For example, a switch radius of 9 gives 6.
		return ModelUtilities.getSwitchRadius(rs)  / 1.5;
	}

	@Override
	public void update() {
		radius = getRadius(railroadSwitch);
		double scale = 1;
		// The bounds are the outer diameter plus 6, centred on the switch. For radius 6 at zoom 1:
		// outer radius 10, size 26, x = X - 13, width 26.
		final double size = 2 * getOuterRadius(radius, zoom) + 6;
		bounds.x = (int)Math.round(scale * railroadSwitch.getX() - size / 2);
		bounds.y = (int)Math.round(scale * railroadSwitch.getY() - size / 2);
		bounds.width = (int) Math.floor(size);
		bounds.height = (int) Math.floor(size);

	}

	@Override
	public void zoomChanged(double zoom) {
		// Does not recompute the bounds; they keep the zoom from the last update.
		this.zoom = zoom;
	}

}
