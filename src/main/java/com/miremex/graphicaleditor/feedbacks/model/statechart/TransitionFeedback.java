/*
 * Draws feedback for a transition being edited: markers at loose source and target ends, the
 * polyline with an arrowhead while its points move, and the trigger icon. getBounds must run
 * before paintFigure because it fills the scaled point array, the icon position and the arrow
 * rotation that painting reads. Points are kept relative to the transition's own position, which
 * is added to the bounds and applied as a translation when drawing.
 */
package com.miremex.graphicaleditor.feedbacks.model.statechart;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.statechart.EditableTransition;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.graphical.statechart.Branch;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

public class TransitionFeedback extends AbstractFeedback
{
    private EditableTransition transition;
    private int[]              points;
    private boolean            visible = true;
	/**
	 * These hold the smallest scaled coordinates minus the padding, still relative to the
	 * transition position.
	 */
	private int minX, minY;
	private int rotation;
	private PrecisionPoint iconPoint = new PrecisionPoint();

    public TransitionFeedback(EditableTransition transition)
    {
        this.transition = transition;
    }

	@Override
	protected void paintFigure(Graphics g)
	{
    	// Saving the graphics state lets the end markers, polyline and arrow change colour and
    	// transform without affecting the icon drawn after popState.
    	g.pushState();
		if (transition.isSourceHanging())
		{
	    	if(wrong == true)
	    		g.setBackgroundColor(ColorConstants.red);
	    	else
	    		g.setBackgroundColor(transition.isSourceConnected() ? ColorConstants.green : ColorConstants.white);
			Point sourcePoint = transition.getSourcePoint();
			sourcePoint.x = Utilities.doubleToInteger(sourcePoint.preciseX()*scale);
        	sourcePoint.y = Utilities.doubleToInteger(sourcePoint.preciseY()*scale);        	
        	int r = 3, d = 2*r;
			g.fillOval(sourcePoint.x - r, sourcePoint.y - r, d , d);
			g.drawOval(sourcePoint.x - r, sourcePoint.y - r, d , d);
		}
        if(transition.isTargetHanging())
        {
	    	if(wrong == true)
	    		g.setBackgroundColor(ColorConstants.red);
	    	else
	    		g.setBackgroundColor(transition.isTargetConnected() ? ColorConstants.green : ColorConstants.white);
			Point targetPoint = transition.getTargetPoint();
			targetPoint.x = Utilities.doubleToInteger(targetPoint.preciseX()*scale);
			targetPoint.y = Utilities.doubleToInteger(targetPoint.preciseY()*scale);
        	int r = 3, d = 2*r;
        	int xStart = targetPoint.x - r;
        	int yStart = targetPoint.y - r;        	
			g.fillOval(xStart, yStart,d,d);
			g.drawOval(xStart, yStart,d,d);
        }

        if (transition.arePointsChanging())
		{
			g.translate(
			        Utilities.doubleToInteger(transition.getX()*scale),
			        Utilities.doubleToInteger(transition.getY()*scale));
			g.drawPolyline(points);
	        // The arrow polygon is in unscaled units, so it is moved to the last point, rotated to
	        // the last segment's direction and only then scaled.
	        g.translate(0.5F, 0.5F);
	        g.translate(points[points.length - 2], points[points.length - 1]);
	        g.rotate(rotation);
	        g.setBackgroundColor(g.getForegroundColor());
	        g.scale(scale);
	        g.fillPolygon(FigureConstants.TRANSITION_ARROW);
		}
        g.popState();
				
		// draw icon unless the transition starts at a branch
        boolean drawIcon = !(transition.getModel().getSource() instanceof Branch);
        if (drawIcon)
        {
    		g.setAntialias(SWT.ON);
    		// The icon is drawn in model units: scaling the graphics first lets iconPoint and the
    		// transition position be used unscaled.
    		g.scale(scale);
    		g.setBackgroundColor(ColorConstants.white);
			g.translate(
					(float)transition.getX(),
					(float)transition.getY());
			DrawUtilities.drawTransionIcon(g, iconPoint, transition.getModel().getTrigger());
        }
	}

	@Override
    public Rectangle getBounds()
    {
        // The array is reused and reallocated only when the number of points changes.
        if (points == null || points.length != 2 * transition.getPointsCount())
        {
            points = new int[transition.getPointsCount() * 2];
        }
        
    	// Fills iconPoint with the location at the model's icon offset along the point list.
    	PointGeometry.findPointAtOffset(transition.getModel().getPointList(),
    			iconPoint, transition.getModel().getIconOffset());
        
        minX = Integer.MAX_VALUE;
		minY = Integer.MAX_VALUE;
		// Width and height temporarily hold the largest x and y found in the loop.
		bounds.width = Integer.MIN_VALUE;
		bounds.height = Integer.MIN_VALUE;
		
        for (int i = 0; i < points.length; i += 2)
        {
        	Point tp = transition.getPoint(i / 2);
			points[i] = (int)Math.floor(tp.preciseX()*scale);
			points[i + 1] = (int)Math.floor(tp.preciseY()*scale);
			
			if(points[i] < minX)
				minX = points[i]; 
			if(points[i] > bounds.width)
				bounds.width = points[i]; 
			if(points[i + 1] < minY)
				minY = points[i + 1]; 
			if(points[i + 1] > bounds.height)
				bounds.height = points[i + 1]; 			
        }
        // The padding is scale times 9 on every side; for example, points (0,0) and (40,30) at
        // scale 1 give width 58, height 48 and minimum corner (-9,-9).
        int extra = (int)(scale*9.0);
        bounds.width += 2*extra - minX;
        bounds.height += 2*extra - minY;
        minX -= extra;
        minY -= extra;
        
		int prevPoint = points.length - 2;
		// The atan2 arguments are swapped, so subtracting from 90 gives the screen angle of the
		// last segment: 0 pointing right, 90 pointing down. This reads points[prevPoint - 2], so
		// at least two points are needed.
		rotation = 90 - (int)Math.toDegrees(Math.atan2(points[prevPoint] - points[prevPoint - 2], points[prevPoint + 1] - points[prevPoint - 1]));        		
        
        bounds.x = minX;
        bounds.x += Utilities.doubleToInteger(transition.getX()*scale);
        bounds.y = minY;
        bounds.y += Utilities.doubleToInteger(transition.getY()*scale);
        return bounds;
    }
}
