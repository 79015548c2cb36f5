/*
 * Draws a marker for an element placed at an offset along a parent segment: a circle at the
 * position, a line across the segment through it, and a mark at each end of that line. update()
 * works out the position, the direction and the crossing line's end points and sets the bounds.
 * paintFigure only reads those cached points, so update() has to run before the first paint.
 * zoomChanged clamps the zoom and reruns update(), so the crossing line and the marks shrink on
 * screen as the zoom grows.
 */
package com.miremex.graphicaleditor.figures.markup;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IOffset;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.PathPositions;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

/*
 * This is a mark for a point on a segment (lane, etc.)
 */
public class PositionOnSegmentsFigure<T extends AbstractGraphicalElement & IOffset>
		extends AbstractFigure implements ZoomListener {

	private T element;
	private ISegmentModel segmentModel;
	private double zoom = 1.0;
	private PrecisionPoint position = new PrecisionPoint(); // position point (on segment)
	private PrecisionPoint forwardPoint = new PrecisionPoint(); // point along the movement direction
	private PrecisionPoint backwardPoint = new PrecisionPoint(); // point backwards of the movement direction
	
	/**
	 * Replaced by the segment's direction in update() when the parent is a segment; otherwise
	 * update() resets it to (0,1).
	 */
	private Vector direction = new Vector(0,0);
	
	private static final Set<String> relevantProperties = Utilities.createHashSet("x", "y", 
			"Offset");

	public PositionOnSegmentsFigure(T element) {
		super(element);
		this.element = element;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	protected void paintFigure(Graphics g) {
		g.setAntialias(SWT.ON);
		g.setAlpha(getAlpha());

		float radius = 2;
		float lineWidth = 1;
		
		if (segmentModel != null){
			float width = (float) Utilities.getWidth((AbstractModelElement) segmentModel);
			// The circle radius is a quarter of the segment width and the stroke is a twentieth,
			// capped at 2; for example, width 20 gives radius 5 and line width 1.
			radius = (float) (width / 2.0 / 2.0);
			lineWidth = Math.min(2, width / 20);
		}
		
		g.setLineWidthFloat(lineWidth);
		
		Path circle = new Path(null);
		circle.addArc((float) position.preciseX() - radius,
				(float) position.preciseY() - radius, 2 * radius, 2 * radius,
				0, 360);
		
		// draw line across the segment
		DrawUtilities.pathMoveTo(circle, forwardPoint);
		DrawUtilities.pathLineTo(circle, backwardPoint);

		// draw mark
		Path mark = new Path(null);
		// zoom is never below 1, so markSize is at most 3 (zoom 1) and falls toward 1 as the zoom
		// grows, for example 1.5 at zoom 4.
		double markSize = 1 + 2.0 / zoom;
		DrawUtilities.addMark(mark, forwardPoint, backwardPoint, markSize);
		DrawUtilities.addMark(mark, backwardPoint, forwardPoint, markSize);
		
		g.drawPath(circle);
		g.drawPath(mark);
		mark.dispose();
		circle.dispose();
	}

	@Override
	public void update() {
		// Half-length of the crossing line without a segment: 8/zoom, for example 4 at zoom 2.
		double w = 4 * 2 / zoom;

		position.setPreciseLocation(element.getX(), element.getY());

		// With no segment parent the line stays vertical around the element's own x,y.
		direction.x = 0;
		direction.y = 1;

		if (element.getParent() instanceof ISegmentModel) {
			segmentModel = (ISegmentModel) element.getParent();

			// Before the position goes to pointAt with the element's offset, it is made absolute
			// against the segment.
			PointGeometry.toAbsolute(position, (AbstractGraphicalElement) segmentModel);
			
			double laneWidth = Utilities.getWidth((AbstractModelElement) segmentModel);
			
			PathPositions.pointAt(segmentModel, position,
					((IOffset) element).getOffset());
			direction = PathPositions.directionAt(
					segmentModel, ((IOffset) element).getOffset());
			
			// Half the lane width is added so the line reaches past both lane edges; for example,
			// at zoom 1 with lane width 10, w = 8 + 5 = 13.
			w += laneWidth / 2;
		}

		forwardPoint.setPreciseLocation(position);
		backwardPoint.setPreciseLocation(position);
		PointGeometry.moveAlong(forwardPoint, direction, w);
		PointGeometry.moveAlong(backwardPoint, direction, -w);

		// The bounds are collapsed to a point at the position, then grown by half the line length
		// plus a 5-unit border; with w = 13 the distance is 26, so the bounds grow by 18 on each
		// side.
		bounds.setLocation(position);
		bounds.setPreciseHeight(0);
		bounds.setPreciseWidth(0);
		double border = 5;
		double max = forwardPoint.getDistance(backwardPoint) / 2 + border;
		bounds.expand(max, max);
	}

	@Override
	public void zoomChanged(double zoom) {
		// The clamp keeps zooming out from enlarging the line and the marks past their size at
		// zoom 1.
		this.zoom = Math.max(1, zoom);
		update();
	}
}
