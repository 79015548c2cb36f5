/*
 * Outlines a code element as a scaled rounded rectangle whose top edge is centered on the
 * element's x at height y. getBounds computes the scaled size and corner radius into shared fields
 * that paintFigure then draws with, so getBounds must run after any size or scale change before a
 * paint shows it; setOperation repaints after the operation state changes.
 */
package com.miremex.graphicaleditor.feedbacks.action;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.action.EditableCode;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class CodeFeedback extends AbstractFeedback {

    private EditableCode editableCode;

    public CodeFeedback(EditableCode editableCode) {
    	super();
        this.editableCode = editableCode;
    }
    
    @Override
    protected void paintFigure(Graphics graphics) {
    	
        // The origin goes to the top-left corner because rectangle keeps x and y at 0 and is drawn
        // from the origin.
        graphics.translate(
        		Utilities.getScaled(editableCode.getX()-editableCode.getWidth()/2., scale), 
        		Utilities.getScaled(editableCode.getY(), scale));
        
        graphics.drawRoundRectangle(rectangle, cornerRadius, cornerRadius);
        
    }

    private Rectangle rectangle = new Rectangle();
    private int cornerRadius;
    
    @Override
    public Rectangle getBounds() {
        rectangle.width = Utilities.getScaled(editableCode.getWidth(), scale);
        rectangle.height = Utilities.getScaled(editableCode.getHeight(), scale);
        // The corner radius is 10 model units, scaled with the rest of the shape.
        cornerRadius = Utilities.getScaled(10.0, scale);
		bounds.x = Utilities.getScaled(editableCode.getX() - editableCode.getWidth() / 2., scale);
		bounds.y = Utilities.getScaled(editableCode.getY(), scale);
		bounds.width = rectangle.width + 2;
		bounds.height = rectangle.height + 2;
		return bounds;
	}

    @Override
    public void setOperation(Class<? extends IOperation> operationClass, boolean state) {
        super.setOperation(operationClass, state);
        repaint();
    }

	public static Set<String> getAffectedProperties() {
		return affectedProperties;
	}
	private final static Set<String> affectedProperties = Utilities.createHashSet(new String[]{"x", "y", "Width", "Height"});
    
}
