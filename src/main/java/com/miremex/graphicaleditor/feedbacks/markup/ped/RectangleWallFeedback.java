/*
 * Draws a wall rectangle whose top-left corner sits at the scaled position and which is rotated
 * about that corner, and computes a box for the rotated shape. Because the pivot is the corner,
 * getBounds rotates the corners (w,h), (0,h) and (w,0) around the origin before moving the result
 * to the scaled position.
 */
package com.miremex.graphicaleditor.feedbacks.markup.ped;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.ped.EditableRectangleWall;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

public class RectangleWallFeedback extends AbstractFeedback {

	private EditableRectangleWall editable;

	public RectangleWallFeedback(EditableRectangleWall editable) {
		this.editable = editable;
	}

	@Override
	protected void paintFigure(Graphics g) {

		g.translate(
				Utilities.doubleToInteger(editable.getX() * scale),
				Utilities.doubleToInteger(editable.getY() * scale));

		g.rotate(Utilities.getFixed45Angle(editable.getRotation()));
		// The scaled width and height are rounded, and the outline runs from 0 to those sizes in
		// the rotated frame.
		g.drawRectangle(
				0,
				0,
				Utilities.doubleToInteger(Math.round(editable.getWidth() * scale)),
				Utilities.doubleToInteger(Math.round(editable.getHeight() * scale)));
	}

	@Override
	public Rectangle getBounds() {
		double w, h, sin = 0, cos = 0, angle = 0;
		final float rot = editable.getRotation();
		final boolean rotated = rot != 0;
		if ( rotated ) {
			angle = Math.toRadians( rot );
			sin = Math.sin( angle );
			cos = Math.cos( angle );
		}
		w = editable.getWidth() * scale;
		h = editable.getHeight() * scale;

		// The new rectangle already holds (0,0), the corner that does not move under rotation, so
		// only the other three corners are unioned in.
		PrecisionRectangle b = new PrecisionRectangle();
		PrecisionPoint pt = new PrecisionPoint( w, h );
		if ( rotated ) {
			PointGeometry.rotatePoint( pt, sin, cos );
		}
		b.union( pt );

		pt.setPreciseLocation( 0, h );
		if ( rotated ) {
			PointGeometry.rotatePoint( pt, sin, cos );
		}
		b.union( pt );

		pt.setPreciseLocation( w, 0 );
		if ( rotated ) {
			PointGeometry.rotatePoint( pt, sin, cos );
		}
		b.union( pt );

		// E.g. position (3,4), width 10, height 5, scale 2 and no rotation give (0,0,20,10), then
		// (6,8,20,10) after translating and (5,7,22,12) after expanding.
		pt.setPreciseLocation( editable.getX() * scale, editable.getY() * scale );
		b.translate( pt );

		b.expand( 1, 1 );

		bounds = Utilities.getCeilBounds( b );

		return bounds;
	}
}
