/*
 * Paints a serpentine queue from the editable's point list, taken in groups of three whose first
 * point is joined by lines to the other two. For each consecutive pair of groups it fills a
 * translucent blue quadrilateral, draws the line between the groups' first points with an arrow,
 * and draws the joining lines. getBounds returns the scaled box around all points plus five
 * pixels.
 */
package com.miremex.graphicaleditor.feedbacks.markup.ped;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.ped.EditableQueueSerpentine;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

public class QueueSerpentineFeedback extends AbstractFeedback {
	
	
	EditableQueueSerpentine editable;
	/**
	 * Kept as a field so that each getBounds call refills it instead of allocating.
	 */
	PrecisionRectangle pointBounds = new PrecisionRectangle();

	public QueueSerpentineFeedback(EditableQueueSerpentine editable) {
		super();
		this.editable = editable;
	}

	@Override
	public Rectangle getBounds(){
		
		// The points are relative to (x, y), so the box is translated before scale is applied.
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
		
		// size/3-1 passes, each spanning two groups. E.g. 12 points give 3 passes over indexes
		// 0..5, 3..8 and 6..11; a list of under 6 points draws nothing.
		for (int i=0; i< pointList.size()/3-1; i++){
		
			for (int k=0; k<pts.length; k++){
				pointList.getPoint(pts[k], 3*i+k);
				pts[k].performScale(scale);
			}
			// A low alpha makes the fill translucent, and alpha returns to fully opaque before the
			// lines.
			g.setAlpha(20);

			// The point order 0,1,4,3,5,2 crosses from one group's side to the other's and back,
			// closing the band between the two groups.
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
			
			// The final group's joining lines are drawn only on the last pass, because every
			// earlier second group is the first group of the following pass.
			if (i==pointList.size()/3-2){
				g.drawLine(pts[3], pts[4]);
				g.drawLine(pts[3], pts[5]);
			}
		}
		
	}
}
