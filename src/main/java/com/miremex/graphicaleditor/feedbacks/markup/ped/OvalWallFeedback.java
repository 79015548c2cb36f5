/*
 * Draws an ellipse outline centred on the wall's position and rotated by its angle, and computes a
 * box for that rotated ellipse. paintFigure moves the origin to the scaled centre and draws the
 * oval from minus half to plus half of the scaled size. getBounds rotates the four corners of that
 * centred box and unions them, which encloses the rotated ellipse but can be larger than its tight
 * box.
 */
package com.miremex.graphicaleditor.feedbacks.markup.ped;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.ped.EditableOvalWall;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

public class OvalWallFeedback extends AbstractFeedback {

	private EditableOvalWall editable;

	public OvalWallFeedback(EditableOvalWall editable) {
		this.editable = editable;
	}

	@Override
	protected void paintFigure(Graphics g) {

		g.translate(
				(float)(editable.getX() * scale),
				(float)(editable.getY() * scale));

		g.rotate(Utilities.getFixed45Angle(editable.getRotation()));
		g.drawOval(
				-Utilities.doubleToInteger(editable.getWidth() * scale / 2.0),
				-Utilities.doubleToInteger(editable.getHeight() * scale / 2.0),
				Utilities.doubleToInteger(editable.getWidth() * scale),
				Utilities.doubleToInteger(editable.getHeight() * scale));
	}

	@Override
	public Rectangle getBounds() {
		double w, h, sin = 0, cos = 0, angle = 0;
		final float rot = editable.getRotation();
		final double w2, h2;
		final boolean rotated = rot != 0;
		// Sine and cosine are computed only for a nonzero rotation; at zero the corners are used
		// as they are.
		if ( rotated ) {
			angle = Math.toRadians( rot );
			sin = Math.sin( angle );
			cos = Math.cos( angle );
		}
		// w and h are scaled half-sizes, and w2 and h2 hold the same values, so the four corners
		// below are (±w, ±h) around the centre.
		w2 = w = editable.getWidth() * scale / 2.0;
		h2 = h = editable.getHeight() * scale / 2.0;

		// The empty rectangle sits at the origin, which lies inside the symmetric corner set, so
		// the unions give exactly the extent of the rotated corners.
		PrecisionRectangle b = new PrecisionRectangle();
		PrecisionPoint pt = new PrecisionPoint( -w, -h );
		if ( rotated ) {
			PointGeometry.rotatePoint( pt, sin, cos );
		}
		b.union( pt );

		pt.setPreciseLocation( w2, h2 );
		if ( rotated ) {
			PointGeometry.rotatePoint( pt, sin, cos );
		}
		b.union( pt );

		pt.setPreciseLocation( -w, h2 );
		if ( rotated ) {
			PointGeometry.rotatePoint( pt, sin, cos );
		}
		b.union( pt );

		pt.setPreciseLocation( w2, -h );
		if ( rotated ) {
			PointGeometry.rotatePoint( pt, sin, cos );
		}
		b.union( pt );

		// The box is moved from centre-relative to scaled absolute coordinates, grown by one pixel
		// on each side, then rounded outward; bounds is replaced by a new rectangle.
		pt.setPreciseLocation( editable.getX() * scale, editable.getY() * scale );
		b.translate( pt );

		b.expand( 1, 1 );

		bounds = Utilities.getCeilBounds( b );

		return bounds;
	}
}
