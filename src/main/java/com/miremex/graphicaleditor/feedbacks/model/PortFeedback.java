/*
 * Draws a small circle around a port. It is 7 units across while an operation is set and 9
 * otherwise, scaled and centred on the port. getBounds uses a square larger than either circle,
 * and setting an operation repaints it.
 */
package com.miremex.graphicaleditor.feedbacks.model;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.EditablePort;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class PortFeedback extends AbstractFeedback {
	
	private EditablePort port;
	
	public PortFeedback(EditablePort p) {
		port = p;
	}

	@Override
	protected void paintFigure(Graphics gfx) {
		gfx.translate(Utilities.getScaled(port.getX(), scale), Utilities.getScaled(port.getY(), scale));
        int r = 5;
        if (operationClass != null) 
            r += 2;
        else
            r += 4;
		r = Utilities.getScaled(r, scale);
		// The circle is centred on the port, the origin having been moved there above. The +1
		// rounds odd diameters so that they centre evenly.
		gfx.drawOval(-(r + 1) / 2, -(r + 1) / 2, r, r);	
	}

	@Override
	public Rectangle getBounds() {
        // The half side is the diagonal of a 5-unit square, plus 2 and 6 more. At scale 1 it is 7
        // + 8 = 15, so a 30-pixel square.
        int r = (int) Math.hypot(5 * scale, 5 * scale) + 2; // bounds of form + 2
        r += 6;
        bounds.x = Utilities.getScaled(port.getX(), scale) - r;
        bounds.y = Utilities.getScaled(port.getY(), scale) - r;
        bounds.width = 2 * r;
        bounds.height = 2 * r;
        return bounds;
	}

	@Override
	public void setOperation(Class<? extends IOperation> operation,  boolean satellite) {
		super.setOperation(operation, satellite);
		repaint();
	}
}
