/*
 * Draws the outline of a rectangle node being edited, translated to its scaled position and
 * rotated, and reports bounds that cover the rotated rectangle. paintFigure snaps the rotation
 * through getFixed45Angle, while getBounds rotates by the raw angle.
 */
package com.miremex.graphicaleditor.feedbacks.markup;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.EditableRectangleNode;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

public class RectangleNodeFeedback extends AbstractFeedback {

	private EditableRectangleNode editable;
	
	public RectangleNodeFeedback(EditableRectangleNode editable) {
		this.editable = editable;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		// Only width and height go through Math.round before doubleToInteger; the position values
		// are converted directly.
		graphics.translate(Utilities.doubleToInteger(editable.getX() * scale), Utilities.doubleToInteger(editable.getY() * scale));
		graphics.rotate(Utilities.getFixed45Angle(editable.getRotation()));
		graphics.drawRectangle(0, 
							   0,
							   Utilities.doubleToInteger(Math.round(editable.getWidth() * scale)),
							   Utilities.doubleToInteger(Math.round(editable.getHeight() * scale))); 
	}
	
	@Override
	public Rectangle getBounds() {
		float rotation = editable.getRotation();
		boolean isRotated = rotation != 0;
		double sin = 0;
		double cos = 0;
		double w = editable.getWidth() * scale;
		double h = editable.getHeight() * scale;
		// The new rectangle starts at (0,0) with zero size, so the unions keep the origin corner
		// and add the other three corners. The box is then shifted by the scaled position, grown
		// by 1 and ceiling-rounded. Example unrotated: w=10, h=4 at (5,5) gives 5..15 by 5..9, and
		// the expand makes it 4..16 by 4..10.
		PrecisionRectangle diagonalBounds = new PrecisionRectangle();
		PrecisionPoint point = new PrecisionPoint(w, h);
		// With zero rotation the trigonometry is skipped and the corners are used unchanged.
		if(isRotated) {
			double angle = Math.toRadians(rotation);
			sin = Math.sin(angle);
			cos = Math.cos(angle);
			PointGeometry.rotatePoint(point, sin, cos); 
		}
		diagonalBounds.union(point);
		point.setPreciseLocation(0, h);
		if(isRotated) {
			PointGeometry.rotatePoint(point, sin, cos); 
		}
		diagonalBounds.union(point);
		point.setPreciseLocation(w, 0);
		if(isRotated) {
			PointGeometry.rotatePoint(point, sin, cos); 
		}
		diagonalBounds.union(point);
		point.setPreciseLocation(editable.getX() * scale, editable.getY() * scale);
		diagonalBounds.translate(point);
		diagonalBounds.expand(1,1);
		bounds = Utilities.getCeilBounds(diagonalBounds);
		return bounds;
	}

}
