/*
 * Draws a scaled pill-shaped outline for a return element, centered horizontally on its x with the
 * top at its y. Each paint rebuilds and disposes an SWT path from the current model size,
 * getBounds reports the scaled area, and setOperation repaints after the operation state changes.
 */
package com.miremex.graphicaleditor.feedbacks.action;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.action.EditableReturn;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class EndFeedback extends AbstractFeedback {

    private EditableReturn editableReturn;

    public EndFeedback(EditableReturn editableReturn) {
        this.editableReturn = editableReturn;
    }
    
    @Override
    protected void paintFigure(Graphics graphics) {
        graphics.translate(Utilities.getScaled(editableReturn.getX(), scale), 
        		           Utilities.getScaled(editableReturn.getY(), scale));
        
        int h = Utilities.getScaled(editableReturn.getHeight(), scale);
        int r = Utilities.getScaled(editableReturn.getHeight()/2., scale);
        int w = Utilities.getScaled(editableReturn.getWidth()/2., scale);
        Path p = new Path(null);
        // min keeps each cap no wider than the full width so narrow shapes do not spill past the
        // sides; a scaled width 100 and height 30 put the caps in 20 to 50 and -50 to -20.
        int min = Math.min(h, 2*w);
        p.addArc(w-min, 0, min, h, -90, 180);
        // After the right cap ends at the top, this arc starts at the top left, so the path draws
        // the top edge between them; close then draws the bottom edge.
        p.addArc(-w, 0, min, h, 90, 180);
        p.close();
        graphics.drawPath(p);
        //the path must be disposed
        p.dispose();
    }

	@Override
	public Rectangle getBounds() {
		// width and height get 2 extra pixels
		bounds.x = Utilities.getScaled(editableReturn.getX() - editableReturn.getWidth() / 2., scale);
		bounds.y = Utilities.getScaled(editableReturn.getY(), scale);
		bounds.width = Utilities.getScaled(editableReturn.getWidth(), scale) + 2;
		bounds.height = Utilities.getScaled(editableReturn.getHeight(), scale) + 2;
		return bounds;
	}

    @Override
    public void setOperation(Class<? extends IOperation> operationClass, boolean state) {
        super.setOperation(operationClass, state);
        repaint();
    }
    
    private static final Set<String> affectedProperties = Utilities.createHashSet(new String[]{"x", "y", "Width", "Height"});
	
}
