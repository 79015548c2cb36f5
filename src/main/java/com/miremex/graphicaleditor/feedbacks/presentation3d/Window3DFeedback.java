/*
 * Draws a 3D window's outline as an unrotated rectangle whose top-left corner is at the window's
 * scaled position. The bounds are a square centred on that position and sized from the window's
 * width and height.
 */
package com.miremex.graphicaleditor.feedbacks.presentation3d;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableWindow3D;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class Window3DFeedback extends AbstractFeedback {

	private EditableWindow3D window;

	public Window3DFeedback(EditableWindow3D window) {
		this.window = window;
	}

	@Override
	protected void paintFigure(Graphics g) {

		g.translate(Utilities.getScaled(window.getX(), scale), Utilities.getScaled(window.getY(), scale));

		// Drawn from the translated origin, so the rectangle extends only right and down from the
		// position.
		g.drawRectangle(
				0,
				0,
				Utilities.getScaled(window.getWidth(), scale), 
				Utilities.getScaled(window.getHeight(), scale));

	}

	@Override
	public Rectangle getBounds() {

		// Width 100, height 50 at scale 0.5 give radius 75. The bounds then start 75 pixels left
		// of and above the position and are 150 wide. This covers the rectangle, which only
		// extends right and down.
		int radius = (int) (scale * (window.getWidth() + window.getHeight()));
		bounds.x = Utilities.getScaled(window.getX(), scale) - radius;
		bounds.y = Utilities.getScaled(window.getY(), scale) - radius;
		bounds.width = 2 * radius;
		bounds.height = 2 * radius;
		return bounds;
	}

}
