/*
 * Draws a branch shape as translucent filled feedback at a branch's scaled position. setScale
 * scales the constant polygon and sets the bounds size, and getBounds only centres that size on
 * the branch. setScale must therefore run before getBounds gives a usable box.
 */
package com.miremex.graphicaleditor.feedbacks.model.statechart;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.statechart.EditableBranch;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class BranchFeedback extends AbstractFeedback
{
    private EditableBranch branch;
    private final int[] points = new int[FigureConstants.BRANCH_POINTS.length];

    public BranchFeedback(EditableBranch branch)
    {
        this.branch = branch;
    }

    @Override
    protected void paintFigure(Graphics g)
    {
    	g.translate(
    	        Utilities.getScaled(branch.getX(), scale), Utilities.getScaled(branch.getY(), scale));
    	// The outline is drawn at full alpha and then filled in the foreground colour at
    	// ALPHA_FEEDBACK. The previous background and alpha are restored afterwards so later
    	// painting is unaffected.
    	g.drawPolygon(points);
    	Color bkgColorOld = g.getBackgroundColor();
        g.setBackgroundColor(g.getForegroundColor());
        int saveAlpha = g.getAlpha();
        g.setAlpha(FigureConstants.ALPHA_FEEDBACK);
        g.fillPolygon(points);
        g.setBackgroundColor(bkgColorOld);
        g.setAlpha(saveAlpha);
    }

    @Override
    public Rectangle getBounds()
    {
        // Width and height come from setScale; for example, a width of 21 at scaled x 100 gives
        // bounds.x 90.
        bounds.x = Utilities.getScaled(branch.getX(), scale) - bounds.width/2;
        bounds.y = Utilities.getScaled(branch.getY(), scale) - bounds.height/2;
        return bounds;
    }

    @Override
    public void setScale(double scale)
    {
        super.setScale(scale);
        for(int i = 0; i < FigureConstants.BRANCH_POINTS.length; i++)
        {
        	points[i] = Utilities.getScaled(FigureConstants.BRANCH_POINTS[i], scale);
        }
    	
    	// One extra pixel lets the outline's last column and row fall inside the bounds.
    	bounds.width = Utilities.getScaled(FigureConstants.BRANCH_DIMENSION.width, scale) + 1; 
    	bounds.height = Utilities.getScaled(FigureConstants.BRANCH_DIMENSION.height, scale) + 1; 
    }
}
