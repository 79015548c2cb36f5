/*
 * Draws a slope indicator as a line starting at the slope's position. getBounds picks the line's
 * end point and stores it in endPoint. For the dz type this is the slope's second point; otherwise
 * it is a fixed 15-unit stub turned by the slope rotation plus 90 degrees. paintFigure reuses
 * endPoint, so getBounds must run first. The line is skipped when the parent is ISloped and
 * reports that it is not sloped.
 */
package com.miremex.graphicaleditor.feedbacks.markup.ped;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.ped.EditableSlope;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.graphical.markup.ISloped;
import com.miremex.objectmodel.elements.graphical.markup.SlopeTypeEnum;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;

public class SlopeFeedback extends AbstractFeedback {

	EditableSlope slope;
	private PrecisionPoint endPoint;

	public SlopeFeedback(EditableSlope slope) {
		this.slope = slope;
	}

	@Override
	public Rectangle getBounds() {
		if (slope.getModel().getType()==SlopeTypeEnum.dz) {
			// endPoint is relative to the slope position, because getX and getY are added to it
			// below.
			endPoint = slope.getPrecisePoint(1);
		} else {
			endPoint = new PrecisionPoint(0, -15);
			PointGeometry.rotate(endPoint, slope.getRotation()+90f);
		}
		// Math.min(0, ...) starts the box at whichever of the origin and end point lies further
		// left or up. The -1 and +3 leave a pixel around the line; for example, end (-10, 5), x
		// 20, scale 1 gives left 9 and width 13.
		bounds.setLocation(
			Utilities.doubleToInteger((slope.getX() + Math.min(0, endPoint.preciseX())) * scale)-1,
			Utilities.doubleToInteger((slope.getY() + Math.min(0, endPoint.preciseY())) * scale)-1
		);
		bounds.setWidth(Utilities.doubleToInteger(Math.abs(endPoint.preciseX()*scale))+3);
		bounds.setHeight(Utilities.doubleToInteger(Math.abs(endPoint.preciseY()*scale))+3);	
		return bounds;
	}

	@Override
	protected void paintFigure(Graphics graphics) {

		// The line is drawn unless the parent implements ISloped and its isSloped returns false.
		if (! (slope.getModel().getParent() instanceof ISloped) || ((ISloped)slope.getModel().getParent()).isSloped() ) {
			graphics.translate(
				Utilities.doubleToInteger(slope.getX()*scale),
				Utilities.doubleToInteger(slope.getY()*scale)
			);
			
			graphics.drawLine(0, 0,
				Utilities.doubleToInteger(endPoint.preciseX()*scale),
				Utilities.doubleToInteger(endPoint.preciseY()*scale)
			);
		}
	}
}
