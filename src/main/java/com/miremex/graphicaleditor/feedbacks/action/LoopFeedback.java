/*
 * Outlines a loop element as a scaled hexagon with pointed left and right ends, hanging from the
 * element's y and centered on its x. paintFigure refills a reused point array from the model's
 * current size before each draw, getBounds reports the scaled area, and setOperation repaints
 * after the operation state changes.
 */
package com.miremex.graphicaleditor.feedbacks.action;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.action.EditableLoop;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class LoopFeedback extends AbstractFeedback {

    private EditableLoop editableLoop;
    /**
     * Six x,y pairs clockwise on screen from the top right; entries 1 and 11 are never written, so
     * both top corners stay at y 0.
     */
    private int[] polygonPoints = new int[12];

    public LoopFeedback(EditableLoop editableLoop) {
        this.editableLoop = editableLoop;
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        graphics.translate(Utilities.getScaled(editableLoop.getX(), scale), 
        		Utilities.getScaled(editableLoop.getY(), scale));
        
        int h = Utilities.getScaled(editableLoop.getHeight(), scale);
        int halfH = Utilities.getScaled(editableLoop.getHeight() / 2., scale);
        int halfW = Utilities.getScaled(editableLoop.getWidth() / 2., scale);
        int oneThirdH = Utilities.getScaled(editableLoop.getHeight() / 3., scale);
        // The slanted ends are a third of the height deep; an element scaling to 90 by 30 gives
        // about (35,0), (45,15), (35,30), (-35,30), (-45,15) and (-35,0).
        polygonPoints[0] = halfW - oneThirdH;
        polygonPoints[2] = halfW;
        polygonPoints[3] = halfH;
        polygonPoints[4] = halfW - oneThirdH;
        polygonPoints[5] = h;
        polygonPoints[6] = -halfW + oneThirdH;
        polygonPoints[7] = h;
        polygonPoints[8] = -halfW;
        polygonPoints[9] = halfH;
        polygonPoints[10] = -halfW + oneThirdH;
        
        graphics.drawPolygon(polygonPoints);
    }

	@Override
	public Rectangle getBounds() {
		// width and height get 2 extra pixels
		bounds.x = Utilities.getScaled(editableLoop.getX() - editableLoop.getWidth() / 2., scale);
		bounds.y = Utilities.getScaled(editableLoop.getY(), scale);
		bounds.width = Utilities.getScaled(editableLoop.getWidth(), scale) + 2;
		bounds.height = Utilities.getScaled(editableLoop.getHeight(), scale) + 2;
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
	
    private final static Set<String> affectedProperties = 
    		Utilities.createHashSet(new String[]{"x", "y", "Width", "Height"});
    
}
