/*
 * Draws a queue serpentine from a point list of triples, each a centre point and two side points.
 * paintFigure builds fresh paths on every call: belt lines joining successive side points, small
 * circular posts at the side points, and a smoothed dashed centre line through the centre points.
 * It disposes all three before returning. update resolves the belt barrier colour and builds
 * polygonPoints, the closed outline used by containsPoint, so it must run before hit testing.
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.PathwayUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueSerpentine;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class QueueSerpentineFigure extends AbstractShapeFigure {

	private QueueSerpentine model;
	private PointList polygonPoints;
	private Path beltPath;
	private Path barrierPath;

	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[]{
			"x",
			"y",
	    	"pointlist changed",
	    	"Belt Barrier Color",
	    	"Rotation"});
	
	public QueueSerpentineFigure(QueueSerpentine model) {
		super(model);
		this.model = model;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}
	
	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.setAntialias(SWT.ON);
		
		graphics.translate((float)model.getX(), (float)model.getY());
		PointList pnl = model.getPointList();
		
		PrecisionPoint[] p = new PrecisionPoint[6];
		for (int i = 0; i < p.length; ++i) {
			p[i] = new PrecisionPoint();
		}
		
		PointList centerline = new PointList();
		Path border = new Path(null);
		Path filling = new Path(null);
		// Each step reads two adjacent triples into p[0..5]; p[1]/p[4] and p[2]/p[5] are the same
		// side on consecutive triples, giving one belt segment per side per step.
		for (int i = 0; i < pnl.size() / 3 - 1; ++i) {
			for (int j = 0; j < p.length; ++j) {
				pnl.getPoint(p[j], 3 * i + j);
			}
			DrawUtilities.pathMoveTo(border, p[1]);
			DrawUtilities.pathLineTo(border, p[4]);
			DrawUtilities.pathMoveTo(border, p[2]);
			DrawUtilities.pathLineTo(border, p[5]);
		
			// Posts go on both ends of each belt segment; interior side points are shared by
			// neighbouring steps and receive a circle from each.
			addCircleToPath(filling, p[1]);
			addCircleToPath(filling, p[2]);
			addCircleToPath(filling, p[4]);
			addCircleToPath(filling, p[5]);
			
			// Each step adds only its first triple's centre and the last step also adds the final
			// one, so e.g. three triples give centres 0, 3 and 6 once each.
			centerline.addPoint(p[0]);
			if (i == pnl.size() / 3 - 2) {
				centerline.addPoint(p[3]);
			}
		}
		
		graphics.setLineStyle(SWT.LINE_SOLID);
		graphics.setLineJoin(SWT.JOIN_ROUND);
		graphics.setLineWidth(2);
		// Belts and posts are skipped when there is no belt barrier colour; the centre line below
		// is drawn either way.
		if (lineColor != null) {
			graphics.setBackgroundColor(lineColor);
			graphics.setForegroundColor(lineColor);
			graphics.drawPath(border);
			graphics.fillPath(filling);
			graphics.drawPath(filling);
		}
		
		Path center = new Path(null);
		// Corners of the centre line are rounded with the radius PathwayUtilities.getRadius
		// reports for the point list at index 0.
		DrawUtilities.addSmoothPolyline(center, centerline, PathwayUtilities.getRadius(pnl, 0), false);
		
		graphics.setForegroundColor(ColorConstants.black);
		graphics.setAlpha(getAlpha());
		graphics.setLineStyle(SWT.LINE_CUSTOM);
		graphics.setLineDash(new int[]{5, 5});
		graphics.setLineWidth(1);
		graphics.drawPath(center);
		
		// All three paths are created per paint and released here.
		center.dispose();
		filling.dispose();
		border.dispose();
	}
	
	/**
	 * Adds a closed circle of radius 1 around the point; addArc takes the top-left of its bounding
	 * box, hence the shift by r.
	 */
	private void addCircleToPath(Path path, PrecisionPoint center) {
		float r = 1f;
		float x = (float)center.preciseX() - r;
		float y = (float)center.preciseY() - r;
		path.addArc(x, y, 2 * r, 2 * r, 0f, 360f);
	}

	@Override
	public void update() {
		// The colour comes from the belt barrier setting rather than a line colour.
		createLineColor(model.getBeltBarrierColor());
		PointList pointlist = model.getPointList();
		Utilities.findBoundsOfPoints(bounds, pointlist);
		bounds.translate(model.getX(), model.getY());
		bounds.expand(5, 5);
		// Outline of the first side points forward, then the second side points backward, in
		// model-local coordinates; e.g. six points give 1, 4, 5, 2.
		polygonPoints = new PointList();
		for (int i = 0; i < pointlist.size() / 3; i++) {
			polygonPoints.addPoint(pointlist.getPoint(3 * i + 1));
		}
		for (int i = pointlist.size() / 3 - 1; i >= 0; i--) {
			polygonPoints.addPoint(pointlist.getPoint(3 * i + 2));
		}
	}

	@Override
	public boolean containsPoint(double x, double y, int draggedAt) {
		// Local coordinates match polygonPoints; nearness to the border within draggedAt is
		// checked before the inside test.
		PrecisionPoint point = new PrecisionPoint(x - model.getX(), y - model.getY());
		PrecisionPoint tangent = new PrecisionPoint();
		if (Utilities.polygonBorderContains(point, polygonPoints, tangent, draggedAt)) {
			return true;
		}
		return polygonPoints.polygonContainsPoint(point.x, point.y);
	}
	
	@Override
	public void dispose() {
		super.dispose();
		if (beltPath != null) {
			beltPath.dispose();
		}
		if (barrierPath != null) {
			barrierPath.dispose();
		}
	}
}
