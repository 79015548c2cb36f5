/*
 * Draws a straight segment from the flow-statistics element's position to its second point, which
 * is an offset from that position, and reports a padded box around it. getBounds fetches the point
 * and caches it in precisePoint, and paintFigure reads that cached value, so getBounds must run
 * before the first paint.
 */
package com.miremex.graphicaleditor.feedbacks.markup.ped;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.ped.EditableFlowStatistics;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class FlowStatisticsFeedback extends AbstractFeedback {

	EditableFlowStatistics editable;

	private PrecisionPoint precisePoint;

	
	public FlowStatisticsFeedback(EditableFlowStatistics editable) {
		super();
		this.editable = editable;
	}

	@Override
	public Rectangle getBounds() {
		// min(0, offset) moves the left or top edge only when the offset is negative, and abs
		// gives the extent. E.g. x=10 and offset -4 at scale 2 give left (10-4)*2-1 = 11 and width
		// 8+3 = 11, before the margin.
		precisePoint = editable.getPrecisePoint(1);
		bounds.setLocation(Utilities.doubleToInteger((editable.getX() + Math.min(0, precisePoint.preciseX()))* scale)-1, 
				Utilities.doubleToInteger((editable.getY() + Math.min(0, precisePoint.preciseY()))* scale)-1);
		
		bounds.setWidth(Utilities.doubleToInteger(Math.abs(precisePoint.preciseX()*scale))+3);
		bounds.setHeight(Utilities.doubleToInteger(Math.abs(precisePoint.preciseY()*scale))+3);
		
		// Grows the box by 30 pixels on every side, adding 60 to both width and height.
		bounds.expand(30,30);
		return bounds;
	}
	
	@Override
	protected void paintFigure(Graphics g) {
		g.translate((float)(editable.getX() * scale), (float)(editable.getY() * scale));
		
		PrecisionPoint start = new PrecisionPoint(0,0);
		// The end point is copied before scaling, so the cached point keeps model units for the
		// next getBounds.
		PrecisionPoint end = new PrecisionPoint(precisePoint);
		end.scale(scale);
		
		Path path = new Path(null);
		DrawUtilities.pathMoveTo(path, start);
		DrawUtilities.pathLineTo(path, end);

		g.drawPath(path);
		
		path.dispose();
	}	
}
