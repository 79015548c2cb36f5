/*
 * Paints a pathway from the editable's point list, read as groups of three points, where each
 * group's first point is joined by lines to the other two. Each pair of consecutive groups gives a
 * translucent blue quadrilateral, a line with an arrow between the groups' first points, and the
 * joining lines. getBounds covers every point with a five-pixel margin.
 */
package com.miremex.graphicaleditor.feedbacks.markup.ped;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.ped.EditablePathway;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

public class PathwayFeedback extends AbstractFeedback {
	
	
	EditablePathway editable;
	/**
	 * Reused by every getBounds call instead of allocating a new rectangle.
	 */
	PrecisionRectangle pointBounds = new PrecisionRectangle();

	public PathwayFeedback(EditablePathway editable) {
		super();
		this.editable = editable;
	}

	@Override
	public Rectangle getBounds(){
		
		// Points are stored relative to the editable's position, so the box is shifted by (x, y)
		// before scaling.
		Utilities.findBoundsOfPoints(pointBounds, editable.getPoints());

		pointBounds.translate(editable.getX(),editable.getY());
		
		pointBounds.scale(scale);
		pointBounds.expand(5,5);
		bounds.setBounds(pointBounds);
		
		return bounds;
	}

	@Override
	protected void paintFigure(Graphics g) {
		g.translate((float)(editable.getX() * scale), (float)(editable.getY() * scale));
		PointList pointList = editable.getPoints();
		
		PrecisionPoint[] pts = new PrecisionPoint[6];
		for (int i=0; i< pts.length; i++){
			pts[i] = new PrecisionPoint();
		}
		
		// Each pass reads six points, so it covers two groups. With 9 points there are 2 passes,
		// reading indexes 0..5 and 3..8; fewer than 6 points draw nothing.
		for (int i=0; i< pointList.size()/3-1; i++){
		
			for (int k=0; k<pts.length; k++){
				pointList.getPoint(pts[k], 3*i+k);
				pts[k].performScale(scale);
			}
			// The fill uses alpha 20, and alpha is set back to 255 before the outlines are drawn.
			g.setAlpha(20);

			// The order 0,1,4,3,5,2 runs along one side of both groups, through the second group's
			// first point and back along the other side, forming a closed polygon.
			PrecisionPointList plMarkup = new PrecisionPointList();
			plMarkup.addPoint(pts[0]);
			plMarkup.addPoint(pts[1]);
			plMarkup.addPoint(pts[4]);
			plMarkup.addPoint(pts[3]);
			plMarkup.addPoint(pts[5]);
			plMarkup.addPoint(pts[2]);

			g.setBackgroundColor(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
			g.fillPolygon(plMarkup);
			
			g.setAlpha(255);
			
			
			g.drawLine(pts[0], pts[3]);
			g.setLineStyle(SWT.LINE_SOLID);
			DrawUtilities.drawLineArrow(g, pts[0], pts[3], scale);
		
			g.drawLine(pts[0], pts[1]);
			g.drawLine(pts[0], pts[2]);
			
			// Only the last pass draws the second group's joining lines; in earlier passes that
			// group is the next pass's first group and gets its lines there.
			if (i==pointList.size()/3-2){
				g.drawLine(pts[3], pts[4]);
				g.drawLine(pts[3], pts[5]);
			}
		}
		
	}
}
