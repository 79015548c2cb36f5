/*
 * Draws a round selection marker around a model element, in a square about 16 scaled units plus 6
 * pixels wide centred on the element. When an operation is set, the circle is drawn 3 pixels
 * inside the box, and setting an operation repaints it.
 */
package com.miremex.graphicaleditor.feedbacks.model;

import com.miremex.graphicaleditor.editable.AbstractEditable;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class ModelElementFeedback extends AbstractFeedback {
	
	private AbstractEditable element;
	
	public ModelElementFeedback(AbstractEditable e) {
		element = e;
	}

	@Override
	protected void paintFigure(Graphics gfx) {
		// With an operation set, the oval is inset so that it hugs the element; otherwise it fills
		// the whole box.
		if (operationClass != null) 
			gfx.drawOval(bounds.x + 3 - 1, bounds.y + 3 - 1, bounds.width + 1 - 6, bounds.height + 1 - 6);
        else 
            gfx.drawOval(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);			
	}

	@Override
	public Rectangle getBounds() {
		// At scale 1 this gives d = 22, so a 22-pixel square centred on the element.
		double d = 16 * scale;
		d += 6;
		bounds.x = (int) Math.round(element.getX() * scale - d / 2);
		bounds.y = (int) Math.round(element.getY() * scale - d / 2);
		bounds.width = bounds.height = (int) Math.ceil(d);
		return bounds;
	}

	@Override
	public void setOperation(Class<? extends IOperation> operation,  boolean satellite) {
		super.setOperation(operation, satellite);
		repaint();
	}
	
}
