/*
 * Draws the on-canvas marker for a 3D light as an inner circle plus an outer circle whose size
 * depends on the light type. Both are centred on the light's scaled position. The bounds are a
 * fixed square around that position, written into the inherited bounds rectangle.
 */
package com.miremex.graphicaleditor.feedbacks.presentation3d;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation3d.EditableLight3D;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.graphical.shapes.LightTypeEnum;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class Light3DFeedback extends AbstractFeedback {

	private EditableLight3D light;

	public Light3DFeedback(EditableLight3D light) {
		this.light = light;
	}

	@Override
	protected void paintFigure(Graphics g) {
		g.translate(Utilities.getScaled(light.getX(), scale), Utilities.getScaled(light.getY(), scale));
		// The cap at 1 keeps the circles from growing past their base radii when zoomed in.
		double fixed = Math.min(1, scale);
		int r = (int) (5 * fixed);
		g.drawOval(-r, -r, 2 * r, 2 * r);
		LightTypeEnum lightType = light.getModel().getActualLightType();
		// Directional and spot lights get radius 50 and other types 14. At scale 0.4 that gives 20
		// or 5, since 14 * 0.4 = 5.6 is truncated.
		r = (int) ((lightType == LightTypeEnum.directional || lightType == LightTypeEnum.spot ? 50 : 14) * fixed);
		g.drawOval(-r, -r, 2 * r, 2 * r);
	}

	@Override
	public Rectangle getBounds() {
		// radius + 1 because of using graphics's drawOval() method 
		int radius = 51;  
		bounds.x = Utilities.getScaled(light.getX(), scale) - radius;
		bounds.y = Utilities.getScaled(light.getY(), scale) - radius;
		bounds.width = 2 * radius;
		bounds.height = 2 * radius;
		return bounds;
	}

}
