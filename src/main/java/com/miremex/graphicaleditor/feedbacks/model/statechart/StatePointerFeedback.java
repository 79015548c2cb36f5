/*
 * Draws feedback for a state pointer: a marker at a loose target end and, while the points move,
 * the line between its two points with a dot at the start and an arrowhead at the end. getBounds
 * computes the scaled, shifted end points, the padded box around them and the line's angle.
 * paintFigure draws from those fields, so getBounds must run first.
 */
package com.miremex.graphicaleditor.feedbacks.model.statechart;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.statechart.EditableStatePointer;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class StatePointerFeedback extends AbstractFeedback
{
    private EditableStatePointer statePointer;
	private Point startPoint;
    private Point endPoint;
    private float angle;

    public StatePointerFeedback(EditableStatePointer statePointer)
    {
        this.statePointer = statePointer;
	}

	@Override
	protected void paintFigure(Graphics g)
	{
        if (statePointer.isTargetHanging())
        {
        	// A wrong placement is shown in red; otherwise the marker is green when the end is
        	// attached and white when it is not.
        	if(wrong == true)
        		g.setBackgroundColor(ColorConstants.red);
        	else
        		g.setBackgroundColor(statePointer.isTargetConnected() ? ColorConstants.green : ColorConstants.white);
        	Point targetPoint = statePointer.getTargetPoint();
        	// The point returned by getTargetPoint has its coordinates overwritten with scaled
        	// values.
        	targetPoint.x = Utilities.getScaled(targetPoint.x, scale);
        	targetPoint.y = Utilities.getScaled(targetPoint.y, scale);
        	int diam = Utilities.getScaled(6.0, scale);
        	int diam2 = diam/2;
        	int xStart = targetPoint.x - diam2;
        	int yStart = targetPoint.y - diam2;        	
        	g.fillOval(xStart, yStart, diam, diam);
        	g.drawOval(xStart, yStart, diam, diam);
		}

        if(statePointer.arePointsChanging())
        {
        	g.drawLine(startPoint, endPoint);
        	g.setBackgroundColor(g.getForegroundColor());
        	int diam = Utilities.getScaled(5.0, scale);
        	g.fillOval(startPoint.x - diam, startPoint.y - diam, 2*diam, 2*diam);        	
            // The arrow polygon is given in unscaled units, so the graphics are moved to the end
            // point, rotated along the line and then scaled.
            g.translate(0.5F, 0.5F);
            g.translate(endPoint);
            g.rotate(angle);
            g.scale(scale);
            g.fillPolygon(FigureConstants.TRANSITION_ARROW);
        }
	}

	@Override
    public Rectangle getBounds()
    {
        int xShift = Utilities.getScaled(statePointer.getX(), scale);
        int yShift = Utilities.getScaled(statePointer.getY(), scale);
        
        startPoint = statePointer.getPoint(0);
        startPoint.scale(scale);
        startPoint.translate(xShift, yShift);
        
        endPoint = statePointer.getPoint(1);
        endPoint.scale(scale);
        endPoint.translate(xShift, yShift);
        
        // A scaled padding of 10 on every side leaves room for the start dot and the arrowhead;
        // for example, points (0,0) and (40,30) at scale 1 give x -10, width 60 and height 50.
        int minCoordOffset = Utilities.getScaled(10.0, scale);
        
        bounds.x = Math.min(startPoint.x, endPoint.x) - minCoordOffset;
        bounds.y = Math.min(startPoint.y, endPoint.y) - minCoordOffset;
        bounds.width = Math.abs(startPoint.x - endPoint.x) + 2 * minCoordOffset;
        bounds.height = Math.abs(startPoint.y - endPoint.y) + 2 * minCoordOffset;
        
        // atan2 of the y and x differences gives the screen angle, because y grows downward: 0 for
        // a line going right, 90 for one going down.
        angle = (float) Math.toDegrees(
                Math.atan2(endPoint.y - startPoint.y, endPoint.x - startPoint.x));
        return bounds;
    }
}
