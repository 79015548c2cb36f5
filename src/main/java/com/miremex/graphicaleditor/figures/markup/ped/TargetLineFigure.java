/*
 * Draws a target line as a 2-wide polyline through its point list, offset by the element's x/y,
 * with 1-wide end marks from DrawUtilities.addMark at both ends. update() sets bounds to the box
 * around the points, moves it by x/y, pads it by 4 and rebuilds the line colour. containsPoint
 * shifts the query into element-local coordinates and hands it, with the sensitivity tolerance, to
 * PointList.polylineContainsPoint.
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.TargetLine;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class TargetLineFigure extends AbstractShapeFigure {

	private static final Set<String> RELEVANT_PROPERTIES = Utilities.createHashSet(new String[] { "x", "y",
		"pointlist changed", "Line Color", "Shape Draw Mode" });

	TargetLine targetLine;

	public TargetLineFigure(TargetLine targetLine) {
		super(targetLine);
		this.targetLine = targetLine;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return RELEVANT_PROPERTIES;
	}

	@Override
	public void update() {

		PointList list = targetLine.getPointList();
		Utilities.findBoundsOfPoints(bounds, list);
		// The points are stored relative to the element's x/y, so the box is moved into absolute
		// coordinates.
		bounds.translate(targetLine.getX(), targetLine.getY());
		int margin = 4;
		bounds.expand(margin, margin);
		
		createLineColor(targetLine.getLineColor());
	}

	@Override
	protected void paintFigure(Graphics gr) {
	    gr.setAntialias(SWT.ON);
		gr.setLineWidth(2);
		
		// The translation makes the relative points draw at their absolute place.
		gr.translate((float)targetLine.getX(), (float)targetLine.getY());	// move to element coordinates
		
		PointList list = targetLine.getPointList();
		Path path = new Path(null);
		PrecisionPoint pt = new PrecisionPoint();
		for (int i = 0; i < list.size(); i++) {
			list.getPoint(pt, i);
			if (i == 0)
				path.moveTo((float)pt.preciseX(), (float)pt.preciseY());
			else
				path.lineTo((float)pt.preciseX(), (float)pt.preciseY());
		}
		
		// The foreground is set only when the model has a colour; otherwise the current one is
		// used.
		if (targetLine.getLineColor() != null)
			gr.setForegroundColor(lineColor);
		gr.drawPath(path);
		path.dispose();	
		
		// At least two points are needed here; with exactly two, the head of one end is the other
		// end.
		PrecisionPoint startPt = (PrecisionPoint)list.getPoint(0);
		PrecisionPoint headPt = (PrecisionPoint)list.getPoint(1);
		PrecisionPoint endPt = (PrecisionPoint)list.getPoint(list.size() - 1);
		PrecisionPoint tailPt = (PrecisionPoint)list.getPoint(list.size() - 2);
		
		gr.setLineWidth(1);
		Path path2 = new Path(null);	
		// Each mark is oriented by the point next to it, one at the start and one at the end.
		DrawUtilities.addMark(path2, startPt, headPt);
		DrawUtilities.addMark(path2, endPt, tailPt);
		gr.drawPath(path2);
		path2.dispose();
	}

	@Override
	public boolean containsPoint(double x, double y, int sensitivity) {
		PointList list = targetLine.getPointList();
		// The query is made relative to x/y to match the stored points; the integer fields are
		// passed on.
		PrecisionPoint pt = new PrecisionPoint(x - targetLine.getX(), y - targetLine.getY());
		return list.polylineContainsPoint(pt.x, pt.y, sensitivity);
	}
}
