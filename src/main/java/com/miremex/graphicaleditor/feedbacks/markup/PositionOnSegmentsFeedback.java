/*
 * Draws a drag marker for an offset point on a segment path: a filled circle at the point and a
 * line through it along the path's offset normal. getBounds does all the geometry: it fills
 * position, upperPoint, lowerPoint and normal and records segmentModel, so paintFigure depends on
 * getBounds having run for the current state. When both the edited model's parent and the origin's
 * parent are segment models, the point is placed on the path at the model's offset and the marker
 * grows with the segment width. Otherwise it sits at the model's own location with a vertical
 * normal.
 */
package com.miremex.graphicaleditor.feedbacks.markup;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.EditableOffset;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IOffset;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.ui.PathPositions;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.graphics.Path;

public class PositionOnSegmentsFeedback<T extends AbstractGraphicalElement&IOffset> extends AbstractFeedback {
	
	EditableOffset<T> editable;
	
	private ISegmentModel segmentModel;
	
	private PrecisionPoint position = new PrecisionPoint();
	private PrecisionPoint upperPoint = new PrecisionPoint();
	private PrecisionPoint lowerPoint = new PrecisionPoint();
	private Vector normal = new Vector(0,0);
	
	public PositionOnSegmentsFeedback(EditableOffset<T> editable) {
		super();
		this.editable = editable;
	}

	@Override
	public Rectangle getBounds() {
		IOffset model = editable.getModel();
		AbstractGraphicalElement emodel = (AbstractGraphicalElement) model;
		AbstractModelElement eparent = (AbstractModelElement) emodel.getParent();
		AbstractModelElement eorigin = editable.getOrigin();
		AbstractModelElement orprent = eorigin.getParent();
		// Clamped to at least 1, so the 8/currentScale radius term shrinks when zoomed in but
		// never grows past 8 when zoomed out.
		double currentScale = Math.max(1, scale);
		
		double rad = 12;
		double expand = 5;
		
		PointGeometry.getLocation(emodel, position);
		
		// Reset on every call because the segment branch replaces normal; (0,1) gives a vertical
		// line through the point.
		normal.x = 0;
		normal.y = 1;
		
		if(eparent instanceof ISegmentModel && orprent instanceof ISegmentModel) {
			// The width in getWidth comes from the origin's segments, while the position and
			// normal come from the edited model's segments.
			segmentModel = (ISegmentModel) orprent;
			ISegmentModel segments = (ISegmentModel) eparent;
			PointGeometry.getLocation((AbstractGraphicalElement) segments, position);
			double width = getWidth();
			PathPositions.pointAt(segments, position, model.getOffset());
			normal = PathPositions.getOffsetVector(segments, model.getOffset());
		
			// Example: width 10, scale 2 gives rad = 8/2 + 5 = 9 and enrad 18; expand becomes 10,
			// so enexpand is 20.
			rad = 8/currentScale+width/2;
			expand += width/2;
		}
		
		// Only position is scaled here; the two line ends are copied from it afterwards, so they
		// are already in view coordinates. rad is multiplied by scale on its own.
		position.scale(scale);
		
		upperPoint.setPreciseLocation(position);
		lowerPoint.setPreciseLocation(position);
		
		double enrad = rad*scale;
		
		PointGeometry.moveAlong(upperPoint, normal, enrad);
		PointGeometry.moveAlong(lowerPoint, normal, -enrad);
		
		// Bounds collapse to a zero-size box at the point and are then unioned with both line
		// ends, so the whole normal line is covered. The expand*scale margin leaves room for the
		// circle.
		bounds.setLocation(position);
		bounds.setHeight(0);
		bounds.setWidth(0);
		
		bounds.union(upperPoint);
		bounds.union(lowerPoint);
		
		double enexpand = expand*scale;
		
		bounds.expand(enexpand, enexpand);
		
		return bounds;
	}
	
	protected double getWidth() {
		return Utilities.getWidth((AbstractModelElement) segmentModel);
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		// Circle radius is 4 with no segments, otherwise 20% of the segment width with a minimum
		// of 3, then multiplied by the scale capped at 1.5. Example: width 20 gives 4; at scale 2
		// it becomes 6.
		float currentWidth = 4;
		
		if(segmentModel!=null) {
			double width = getWidth();
			currentWidth = Math.max((float) width*0.4f*0.5f, 3);
		}
		
		currentWidth = (float) (currentWidth * Math.min(1.5, scale));
		
		// One path holds both the circle and the line. It is filled at alpha 100 and then outlined
		// opaque, and it is disposed because an SWT Path owns a native resource.
		Path path = new Path(null);
		path.addArc((float)position.preciseX()-currentWidth, (float)position.preciseY()-currentWidth, 2*currentWidth, 2*currentWidth, 0, 360);
		DrawUtilities.pathMoveTo(path, upperPoint);
		DrawUtilities.pathLineTo(path, lowerPoint);
		
		graphics.setBackgroundColor(AbstractFeedback.FEEDBACK_COLOR);
		graphics.setAlpha(100);
		graphics.fillPath(path);
		graphics.setAlpha(255);
		graphics.drawPath(path);
		
		path.dispose();
	}

}
