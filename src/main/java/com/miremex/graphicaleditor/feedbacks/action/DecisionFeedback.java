/*
 * Outlines a decision element as a scaled diamond whose top vertex sits at the element's x and y.
 * paintFigure refills a reused point array from the model's current size before each draw,
 * getBounds reports the scaled box around it, and setOperation repaints after the operation state
 * changes.
 */
package com.miremex.graphicaleditor.feedbacks.action;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.action.EditableDecision;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class DecisionFeedback extends AbstractFeedback {

    private EditableDecision editableDecision;
    /**
     * Four x,y pairs for the top, right, bottom and left vertices; the first pair is never written
     * and stays at the origin.
     */
    private int[] polygonPoints = new int[8];

    public DecisionFeedback(EditableDecision editableDecision) {
        this.editableDecision = editableDecision;
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        graphics.translate(Utilities.getScaled(editableDecision.getX(), scale), 
        		Utilities.getScaled(editableDecision.getY(), scale));
        
        int halfHeight = Utilities.getScaled(editableDecision.getHeight() / 2., scale);
        int halfWidth = Utilities.getScaled(editableDecision.getWidth() / 2., scale);
        // The right and left vertices sit at half height, half the width either side; an element
        // scaling to 80 by 40 gives about (0,0), (40,20), (0,40) and (-40,20).
        polygonPoints[2] = halfWidth;
        polygonPoints[3] = halfHeight;
        polygonPoints[4] = 0;
        // The bottom uses the full scaled height rather than doubling the half, so it lines up
        // with the height used in getBounds.
        polygonPoints[5] = Utilities.getScaled(editableDecision.getHeight(), scale);
        polygonPoints[6] = -halfWidth;
        polygonPoints[7] = halfHeight;
        
        graphics.drawPolygon(polygonPoints);
    }

	@Override
	public Rectangle getBounds() {
		// width and height get 2 extra pixels
		bounds.x = Utilities.getScaled(editableDecision.getX() - editableDecision.getWidth() / 2., scale);
		bounds.y = Utilities.getScaled(editableDecision.getY(), scale);
		bounds.width = Utilities.getScaled(editableDecision.getWidth(), scale) + 2;
		bounds.height = Utilities.getScaled(editableDecision.getHeight(), scale) + 2;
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
