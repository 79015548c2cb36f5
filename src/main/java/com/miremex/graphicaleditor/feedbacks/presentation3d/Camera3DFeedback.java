/*
 * Draws the on-canvas marker for a 3D camera as two circles centred on the camera's scaled
 * position, and reports a fixed square around that position as its bounds. Both methods use the
 * inherited scale and reuse the inherited bounds rectangle.
 */
package com.miremex.graphicaleditor.feedbacks.presentation3d;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation3d.EditableCamera3D;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class Camera3DFeedback extends AbstractFeedback {

	private EditableCamera3D camera;

	public Camera3DFeedback(EditableCamera3D camera) {
		this.camera = camera;
	}

	@Override
	protected void paintFigure(Graphics g) {
		g.translate(Utilities.getScaled(camera.getX(), scale), Utilities.getScaled(camera.getY(), scale));
		// The factor is capped at 1, so the circles shrink when zoomed out but never grow past 3
		// and 50 pixels. At scale 0.5 the radii are 1 and 25; at scale 2 they stay 3 and 50.
		double fixed = Math.min(1, scale);
		int r = (int) (3 * fixed);
		g.drawOval(-r, -r, 2 * r, 2 * r);
		r = (int) (50 * fixed);
		g.drawOval(-r, -r, 2 * r, 2 * r);
	}

	@Override
	public Rectangle getBounds() {
		// radius + 1 because of using graphics's drawOval() method 
		int radius = 51;  
		bounds.x = Utilities.getScaled(camera.getX(), scale) - radius;
		bounds.y = Utilities.getScaled(camera.getY(), scale) - radius;
		bounds.width = 2 * radius;
		bounds.height = 2 * radius;
		return bounds;
	}

}
