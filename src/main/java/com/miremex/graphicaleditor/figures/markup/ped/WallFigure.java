/*
 * Draws a wall markup as a miter-joined outline along the model's segments, optionally filled
 * solid or hatched, in coordinates relative to the model's x/y. update rebuilds the cached path,
 * recomputes the bounds and refreshes the line color, and paintFigure only reuses that path, so
 * update must run before the first paint. containsPoint chooses between a bounding-box test and a
 * near-path test by the filling type, and dispose frees the native path.
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.WallFillingTypeEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.PathPositions;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;

public class WallFigure extends AbstractShapeFigure {

	/**
	 * Property names returned by getRelevantProperties.
	 */
	private static final HashSet<String> relevantProperties = Utilities.createHashSet(
			"x", "y", "pointlist changed", "Connection Source", "Connection Target",
			"Line Width", "Line Color", "Line Style", "Wall Filling Type",
			"Polyline closed");

	private Wall model;
	private Path path;

	public WallFigure(Wall model) {
		super(model);
		this.model = model;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.setAntialias(SWT.ON);
		// The path is built from the segments without the model's offset, so drawing happens in
		// model-local coordinates.
		graphics.translate((float)model.getX(), (float)model.getY());

		final LineAttributes attr = new LineAttributes((float)model.getLineWidth());
	    // Sharp corners extend out to three times the line width before being beveled; update
	    // widens the bounds by the miter angle to cover this.
	    attr.join = SWT.JOIN_MITER;
	    attr.miterLimit = 3f;
		graphics.setLineAttributes(attr);

		// With neither a color nor a material nothing is drawn, not even a hatched filling.
		if (model.getLineColor() != null || model.getLineMaterial() != null) {
			// border
			if (model.getLineMaterial() != null) {
				// A material takes precedence over the color for both the border and the fill.
				graphics.setForegroundPattern(Utilities.getPatternForMaterial(model.getLineMaterial(), getAlpha()));
				graphics.drawPath(path);
			}
			else if (lineColor != null) {
				graphics.setForegroundColor(lineColor);
				graphics.setAlpha(lineColorAlpha);
				graphics.drawPath(path);
			}

			// inner
			switch (ModelUtilities.getFillingType(model)) {
			case SOLID_FILL:
				if (model.getLineMaterial() != null) {
					graphics.setBackgroundPattern(Utilities.getPatternForMaterial(model.getLineMaterial(), getAlpha()));
				}
				else if (lineColor != null) {
					graphics.setBackgroundColor(lineColor);
					graphics.setAlpha(lineColorAlpha);
				}
				graphics.fillPath(path);
				break;

			case HATCHED_AREA:
				DrawUtilities.fillHatchedPath(graphics, path);
				break;
			}
		}
	}


	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	public void update() {
		// The old native path is disposed before it is replaced, and the isDisposed check keeps it
		// from being disposed twice.
		if (path != null && !path.isDisposed()) {
			path.dispose();
		}
		path = new Path(null);
		DrawUtilities.addSegmentsToPath(path, model.getSegments(), 1d);
		if (model.isClosed()) {
			path.close();
		}
		// The bounds start as the path's local extent and are translated to absolute coordinates
		// only after expanding.
		Utilities.findBoundsOfPath(bounds, path);
		final double miterAngle = Utilities.getMiterAngle(model.getSegments(), model.isClosed());
		// The margin is 5 plus half the line width divided by the sine of the miter angle. With
		// width 4 and a right angle this gives 5 + 2 = 7; at 30 degrees (sine 0.5) it gives 5 + 4
		// = 9.
		final float e = (float)(5d + (model.getLineWidth() / 2d) / Math.sin(miterAngle));
		bounds.expand(e, e);
		bounds.translate(model.getX(), model.getY());
		createLineColor(model.getLineColor());
	}

	@Override
	public boolean containsPoint(double absX, double absY, int selectionTolerance) {
		// Filled walls are hit anywhere in their bounding rectangle. Unfilled walls are hit only
		// if they have a line color and the point lies within the tolerance plus half the line
		// width of the path.
		if (ModelUtilities.getFillingType(model) != WallFillingTypeEnum.NO_FILL) {
			return bounds.contains(absX, absY);
		}
		else if (model.getLineColor() != null) {
			final double tolerance = selectionTolerance + model.getLineWidth() / 2d;
			return PathPositions.isNearPath(model, absX, absY, tolerance);
		}
		return false;
	}

	@Override
	public void dispose() {
		super.dispose();
		if (path != null && !path.isDisposed()) {
			path.dispose();
		}
	}

}
