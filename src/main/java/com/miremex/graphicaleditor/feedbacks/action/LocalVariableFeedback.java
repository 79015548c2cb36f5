/*
 * Outlines a local variable element as a scaled pentagon, a box whose lower edge comes to a point,
 * hanging from the element's y with its x as the horizontal center. paintFigure refills a reused
 * point array from the model's current size on each paint, getBounds reports the scaled area, and
 * setOperation repaints after the operation state changes.
 */
package com.miremex.graphicaleditor.feedbacks.action;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.action.EditableLocalVariable;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class LocalVariableFeedback extends AbstractFeedback {

    private EditableLocalVariable editableLocalVariable;
    /**
     * Five x,y pairs, clockwise on screen: top right, lower right, bottom point, lower left, top
     * left; entries 1, 4 and 9 are never written and stay 0.
     */
    private int[] polygonPoints = new int[10];

    public LocalVariableFeedback(EditableLocalVariable editableLocalVariable) {
        this.editableLocalVariable = editableLocalVariable;
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        graphics.translate(Utilities.getScaled(editableLocalVariable.getX(), scale), 
        		Utilities.getScaled(editableLocalVariable.getY(), scale));
        
        int h = Utilities.getScaled(editableLocalVariable.getHeight(), scale);
        int halfH = Utilities.getScaled(editableLocalVariable.getHeight() / 2., scale);
        int halfW = Utilities.getScaled(editableLocalVariable.getWidth() / 2., scale);
        int quarterHeight = Utilities.getScaled(editableLocalVariable.getHeight() / 4., scale);
        
        polygonPoints[0] = halfW;
        polygonPoints[2] = halfW;
        // The sides end a quarter height above the bottom; an element scaling to 60 by 40 gives
        // about (30,0), (30,30), (0,40), (-30,30) and (-30,0).
        polygonPoints[3] = h - quarterHeight;
        polygonPoints[5] = h;
        polygonPoints[6] = -halfW;
        polygonPoints[7] = h - quarterHeight;
        polygonPoints[8] = -halfW;
        
        graphics.drawPolygon(polygonPoints);
    }

	@Override
	public Rectangle getBounds() {
		// width and height get 2 extra pixels
		bounds.x = Utilities.getScaled(editableLocalVariable.getX() - editableLocalVariable.getWidth() / 2., scale);
		bounds.y = Utilities.getScaled(editableLocalVariable.getY(), scale);
		bounds.width = Utilities.getScaled(editableLocalVariable.getWidth(), scale) + 2;
		bounds.height = Utilities.getScaled(editableLocalVariable.getHeight(), scale) + 2;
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
