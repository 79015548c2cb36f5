/*
 * Outlines a chart element as a scaled pill shape, horizontally centered on its x with its top at
 * y. paintFigure rebuilds the path from the model's current size on each paint, getBounds reports
 * the matching scaled area, and setOperation repaints after the inherited operation state changes.
 */
package com.miremex.graphicaleditor.feedbacks.action;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.action.EditableActionChart;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class BeginFeedback extends AbstractFeedback {

    private EditableActionChart editableChart;

    public BeginFeedback(EditableActionChart editableChart) {
        this.editableChart = editableChart;
    }
    
    @Override
    protected void paintFigure(Graphics graphics) {
        graphics.translate(Utilities.getScaled(editableChart.getX(), scale), 
        		           Utilities.getScaled(editableChart.getY(), scale));
        
        int h = Utilities.getScaled(editableChart.getHeight(), scale);
        int r = Utilities.getScaled(editableChart.getHeight()/2., scale);
        int w = Utilities.getScaled(editableChart.getWidth()/2., scale);
        Path p = new Path(null);
        // Each cap is min wide, the smaller of the height and the full width; a scaled width 20
        // and height 30 give min 20, so both caps share the box -10 to 10 and form one ellipse.
        int min = Math.min(h, 2*w);
        // The right cap runs counterclockwise from bottom to top, the left cap then runs from the
        // top down the left side, and close adds the bottom edge.
        p.addArc(w-min, 0, min, h, -90, 180);
        p.addArc(-w, 0, min, h, 90, 180);
        p.close();
        graphics.drawPath(p);
        //the path must be disposed
        p.dispose();
    }

	/**
	 * The left edge is x minus half the width, taken in model units before scaling; x 100 and
	 * width 60 give 70.
	 */
	@Override
	public Rectangle getBounds() {
		// width and height get 2 extra pixels
		bounds.x = Utilities.getScaled(editableChart.getX() - editableChart.getWidth() / 2., scale);
		bounds.y = Utilities.getScaled(editableChart.getY(), scale);
		bounds.width = Utilities.getScaled(editableChart.getWidth(), scale) + 2;
		bounds.height = Utilities.getScaled(editableChart.getHeight(), scale) + 2;
		return bounds;
	}

    @Override
    public void setOperation(Class<? extends IOperation> operationClass, boolean state) {
        super.setOperation(operationClass, state);
        repaint();
    }
    
    private static final Set<String> affectedProperties = Utilities.createHashSet(new String[]{"x", "y", "Width", "Height"});
	
}
