/*
 * Draws a 3D object's marker as a rectangle, rotated about the object's scaled position. The
 * rectangle comes from the object's scaled bounds. getBounds fills the scaledBounds field and
 * paintFigure only reads it, so the rectangle painted is the one from the latest getBounds call.
 */
package com.miremex.graphicaleditor.feedbacks.presentation3d;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation3d.EditableObject3D;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class Object3DFeedback extends AbstractFeedback {

	private EditableObject3D object3D;

	/**
	 * Reused holder that object3D.getScaledBounds writes into on each getBounds call; it stays all
	 * zeros until the first call.
	 */
	private Rectangle scaledBounds = new Rectangle();

	public Object3DFeedback(EditableObject3D object3D) {
		this.object3D = object3D;
	}

	@Override
	protected void paintFigure(Graphics g) {

		g.translate(Utilities.getScaled(object3D.getX(), scale), Utilities.getScaled(object3D.getY(), scale));

		// The rotation is applied after the translation, so the rectangle turns about the object's
		// position, not the canvas origin.
		g.rotate(Utilities.getFixed45Angle(object3D.getRotation()));

		g.drawRectangle(
				Utilities.getScaled(scaledBounds.x, scale), 
				Utilities.getScaled(scaledBounds.y, scale), 
				Utilities.getScaled(scaledBounds.width, scale), 
				Utilities.getScaled(scaledBounds.height, scale));

	}

	@Override
	public Rectangle getBounds() {

		object3D.getScaledBounds(scaledBounds);

		// The half-side is the scaled sum of width and height, independent of rotation. Width 40,
		// height 20 at scale 1 give radius 60 and a 120 by 120 square centred on the position.
		int radius = (int) (scale * (scaledBounds.width + scaledBounds.height));
		bounds.x = Utilities.getScaled(object3D.getX(), scale) - radius;
		bounds.y = Utilities.getScaled(object3D.getY(), scale) - radius;
		bounds.width = 2 * radius;
		bounds.height = 2 * radius;
		return bounds;
	}

}
