/*
 * Draws the scaled outline of a break element as a rounded pill shape whose top edge is centered
 * on the element's x at height y. The path is rebuilt from the model size on each paint, getBounds
 * gives the scaled area it covers, and setOperation repaints after the operation state changes.
 */
package com.miremex.graphicaleditor.feedbacks.action;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.action.EditableBreak;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class BreakFeedback extends AbstractFeedback {

    private EditableBreak editableBreak;

    public BreakFeedback(EditableBreak editableBreak) {
        this.editableBreak = editableBreak;
    }
    
    @Override
    protected void paintFigure(Graphics graphics) {
        // Shifting the origin to the top center lets the two arc boxes below mirror each other
        // around 0.
        graphics.translate(Utilities.getScaled(editableBreak.getX(), scale), 
        		           Utilities.getScaled(editableBreak.getY(), scale));
        
        int h = Utilities.getScaled(editableBreak.getHeight(), scale);
        int r = Utilities.getScaled(editableBreak.getHeight()/2., scale);
        int w = Utilities.getScaled(editableBreak.getWidth()/2., scale);
        Path p = new Path(null);
        // Limiting min to the height keeps wide shapes round-ended; a scaled width 100 and height
        // 30 give w 50 and min 30, so the caps sit in 20 to 50 and -50 to -20.
        int min = Math.min(h, 2*w);
        p.addArc(w-min, 0, min, h, -90, 180);
        p.addArc(-w, 0, min, h, 90, 180);
        p.close();
        graphics.drawPath(p);
        //the path must be disposed
        p.dispose();
    }

	@Override
	public Rectangle getBounds() {
		// width and height get 2 extra pixels
		bounds.x = Utilities.getScaled(editableBreak.getX() - editableBreak.getWidth() / 2., scale);
		bounds.y = Utilities.getScaled(editableBreak.getY(), scale);
		bounds.width = Utilities.getScaled(editableBreak.getWidth(), scale) + 2;
		bounds.height = Utilities.getScaled(editableBreak.getHeight(), scale) + 2;
		return bounds;
	}

    @Override
    public void setOperation(Class<? extends IOperation> operationClass, boolean state) {
        super.setOperation(operationClass, state);
        repaint();
    }
    
    private static final Set<String> affectedProperties = Utilities.createHashSet(new String[]{"x", "y", "Width", "Height"});
	
}
