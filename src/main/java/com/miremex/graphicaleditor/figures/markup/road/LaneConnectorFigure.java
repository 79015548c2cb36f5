/*
 * Draws a lane connector as a white dotted line along its segments, with filled arrows. Line width
 * and arrow size are divided by the zoom, so their on-screen size stays bounded as the zoom
 * changes. update rebuilds the cached path and the bounds, and paintFigure reuses them.
 * zoomChanged only stores the zoom for paint and hit testing.
 */
package com.miremex.graphicaleditor.figures.markup.road;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.road.LaneConnector;
import com.miremex.ui.PathPositions;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class LaneConnectorFigure extends AbstractShapeFigure implements ZoomListener {

	private LaneConnector connector;
	private Path path;
	private double zoom = 1;

	private static final Set<String> relevantProperties = Utilities.createHashSet(
			"x", "y", "pointlist changed");

	public LaneConnectorFigure(LaneConnector model) {
		super(model);
		this.connector = model;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.setAntialias(SWT.ON);

		graphics.translate((float)connector.getX(), (float) connector.getY());

		// Above zoom 3.1 the width doubles. Zoom 2 gives 0.5 units (1 pixel) and zoom 4 gives 0.5
		// units (2 pixels).
		graphics.setLineWidthFloat((float)(zoom > 3.1 ? 2d / zoom : 1d / zoom));
		graphics.setForegroundColor(ColorConstants.white);
		graphics.setBackgroundColor(ColorConstants.white);
		graphics.setLineStyle(SWT.LINE_DOT);
		graphics.drawPath(path);

		graphics.setLineStyle(SWT.LINE_SOLID);
		// The arrow factor is the zoom clamped to 1..2, divided by the zoom. Zoom 0.5 gives 2,
		// zoom 1.5 gives 1, and zoom 4 gives 0.5.
		double arrowZoom = Math.min(Math.max(zoom, 1d), 2d);
		DrawUtilities.drawFilledSegmentArrows(graphics, connector.getSegments(), 1d, arrowZoom / zoom);
	}

	@Override
	public void update() {
		if (path != null && !path.isDisposed()) {
			path.dispose();
		}
		path = new Path(null);
		DrawUtilities.addSegmentsToPath(path, connector.getSegments(), 1d);

		Utilities.findBoundsOfPath(bounds, path);
		// A fixed 10.5-unit margin, independent of zoom, leaves room for the arrows and the
		// stroke.
		final double e = 10d + 1d / 2d;
		bounds.expand(e, e);
		bounds.translate(connector.getX(), connector.getY());
	}

	@Override
	public void dispose() {
		super.dispose();
		if (path != null && !path.isDisposed()) {
			path.dispose();
		}
	}

	@Override
	public boolean containsPoint(double x, double y, int selectionTolerance) {
		// The tolerance grows by half of the drawn width of 1/zoom.
		final double tolerance = selectionTolerance + 1d / zoom / 2d;
		return PathPositions.isNearPath(connector, x, y, tolerance);
	}

	@Override
	public void zoomChanged(double zoom) {
		this.zoom = zoom;
	}

}
