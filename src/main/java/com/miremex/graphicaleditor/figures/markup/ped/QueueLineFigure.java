/*
 * Draws a queue line as a dotted path with segment arrows and hit-tests it by nearness to the
 * path. The colour depends on whether the queue is reversed. update builds the path at the current
 * zoom, and paintFigure scales the graphics by 1/zoom, so the path is built in zoomed units and
 * drawn at model scale. zoomChanged stores the new zoom and rebuilds. The figure disposes its path
 * before each rebuild and in dispose.
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueLine;
import com.miremex.ui.PathPositions;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;

public class QueueLineFigure extends AbstractShapeFigure implements ZoomListener {
	
	private QueueLine model;
	private Path path;
	private double zoom = 1d;

	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[]{
			"x",
			"y",
	    	"pointlist changed",
	    	"Rotation"
	});
	
	public QueueLineFigure(QueueLine model) {
		super(model);
		this.model = model;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}	

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.translate((float)model.getX(), (float)model.getY());
		// Undoes the zoom that the path and arrows were built with.
		graphics.scale(1.0 / zoom);
		graphics.setAntialias(SWT.ON);
		// Nothing is painted when the queue colour resolved to no line colour.
		if (lineColor != null) {
			LineAttributes la = new LineAttributes(model.getLineWidth());
			la.join = SWT.JOIN_ROUND;
			la.style = SWT.LINE_DOT;
			graphics.setLineAttributes(la);			
			graphics.setForegroundColor(lineColor);
			graphics.setAlpha(lineColorAlpha);
			graphics.drawPath(path);
			// Join and style are reset so the arrows are drawn solid with mitred corners instead
			// of dotted.
			graphics.setLineJoin(SWT.JOIN_MITER);
			graphics.setLineStyle(SWT.LINE_SOLID);
			DrawUtilities.drawSegmentArrows(graphics, model.getSegments(), zoom);
		}				
	}
	
	@Override
	public void update() {
		// The previous path is released before it is replaced.
		if (path != null && !path.isDisposed()) {
			path.dispose();
		}
		path = new Path(null);;
		DrawUtilities.addSegmentsToPath(path, model.getSegments(), zoom);
		float b[] = new float[4];
		path.getBounds(b);
		// Path bounds are x, y, width, height in zoomed units; multiplying by 1/zoom returns them
		// to model units.
		for (int i = 0; i < b.length; i++) {
			b[i] *= (1.0 / zoom);
		}
		// Padding is 4 zoomed units plus half the line width; at zoom 2 with width 2 that is 2 + 1
		// = 3.
		float w2 = (float)(4 / zoom + model.getLineWidth() / 2f);
		
		double x0 = b[0] - w2;
		double x1 = b[0] + b[2] + w2;
		double y0 = b[1] - w2;
		double y1 = b[1] + b[3] + w2;
		double points[] = { x0, y0, x1, y0, x1, y1, x0, y1 };
		// The box is built relative to the model origin and shifted to absolute coordinates.
		Utilities.translatePoints(points, model.getX(), model.getY());
		Utilities.findBoundsOfPoints(bounds, points);
		createLineColor(queueColor());		
	}

	private Integer queueColor() {
		return model.isReversed() ? Utilities.getReverseQueueCololr(model) : Utilities.getQueueCololr(model);
	}

	@Override
	public boolean containsPoint(double x, double y, int draggedAt) {		
		// Tolerance is the drag distance plus half the line width.
		double diff = draggedAt + model.getLineWidth() / 2f;
		if (queueColor() == null) { // queue not visible
			return false;
		}
		return PathPositions.isNearPath(model, x, y, diff);
	}	
	
	@Override
	public void zoomChanged(double zoom) {
		this.zoom = zoom;
		update();
	}
	
	@Override
	public void dispose() {
		super.dispose();
		if (path != null && !path.isDisposed()) {
			path.dispose();
		}
	}	

}
