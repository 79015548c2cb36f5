/*
 * Draws a straight segment from the service line's position to its second point, an offset from
 * that position, and computes a padded box around it. Both methods fetch the point themselves, so
 * paintFigure does not depend on getBounds having run first.
 */
package com.miremex.graphicaleditor.feedbacks.markup.ped;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.ped.EditableServiceLine;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class ServiceLineFeedback extends AbstractFeedback {

	EditableServiceLine editable;

	private PrecisionPoint precisePoint;

	public ServiceLineFeedback(EditableServiceLine editable) {
		super();
		this.editable = editable;
	}

	@Override
	public Rectangle getBounds() {

		precisePoint = editable.getPrecisePoint(1);

		// Only a negative offset moves the left or top edge. The -1 and +3 add a pixel on each
		// side before the 30-pixel margin; e.g. y=5 and offset 8 at scale 1 give top 4 and height
		// 11.
		bounds.setLocation(Utilities.doubleToInteger((editable.getX() + Math.min(0, precisePoint.preciseX())) * scale) - 1,
				Utilities.doubleToInteger((editable.getY() + Math.min(0, precisePoint.preciseY())) * scale) - 1);

		bounds.setWidth(Utilities.doubleToInteger(Math.abs(precisePoint.preciseX() * scale)) + 3);
		bounds.setHeight(Utilities.doubleToInteger(Math.abs(precisePoint.preciseY() * scale)) + 3);

		bounds.expand(30, 30);

		return bounds;
	}

	@Override
	protected void paintFigure(Graphics g) {
		g.translate((float) (editable.getX() * scale), (float) (editable.getY() * scale));

		precisePoint = editable.getPrecisePoint(1);

		PrecisionPoint start = new PrecisionPoint(0, 0);
		// The point is copied before scaling, so precisePoint keeps model units.
		PrecisionPoint end = new PrecisionPoint(precisePoint);
		end.scale(scale);

		Path path = new Path(null);

		path.moveTo((float) start.preciseX(), (float) start.preciseY());
		path.lineTo((float) end.preciseX(), (float) end.preciseY());

		g.drawPath(path);

		path.dispose();
	}
}
