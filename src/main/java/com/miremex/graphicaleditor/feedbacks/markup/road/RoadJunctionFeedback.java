/*
 * Draws a road junction as a polygon built from the ends of the roads that meet at it. getBounds
 * rebuilds the road ends and the scaled outline into fields that paintFigure reuses, so it must
 * run first. A solid polygon is drawn for a junction that is not hanging. A hanging junction is
 * drawn as dashed open shapes on selected outline edges, using a margin derived from the lane
 * width.
 */
package com.miremex.graphicaleditor.feedbacks.markup.road;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.road.EditableRoadJunction;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.figures.markup.road.RoadJunctionFigure;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.objectmodel.support.RoadEnd;
import com.miremex.ui.PointGeometry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class RoadJunctionFeedback extends AbstractFeedback {

	private EditableRoadJunction roadJunction;
	private List<RoadEnd> roadEnds = new ArrayList<>();
	private PointList outline = new PrecisionPointList();

	public RoadJunctionFeedback(EditableRoadJunction roadJunction) {
		this.roadJunction = roadJunction;
	}

	@Override
	public Rectangle getBounds() {
		// Both lists persist between calls, so they are emptied before being refilled.
		outline.removeAllPoints();
		roadEnds.clear();

		RoadUtilities.createRoadEnds(roadJunction.getOrigin(), roadEnds);
		RoadJunctionFigure.createPolygonOutline(roadEnds, outline);
		// The outline is scaled before measuring, so the bounds are in pixels and are then moved
		// by the scaled position.
		Utilities.scalePoints(outline, scale);
		Utilities.findBoundsOfPoints(bounds, outline);

		bounds.translate(roadJunction.getX() * scale, roadJunction.getY() * scale);
		// The box is padded by the lane margin plus 5.
		double expand = getLaneMargin() + 5;
		bounds.expand(expand, expand);
		return bounds;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		DrawUtilities.translateGraphics(graphics, roadJunction, scale);
		graphics.setLineStyle(SWT.LINE_SOLID);

		if (roadJunction.isHanging()) {
			double m = getLaneMargin();
			graphics.setLineStyle(SWT.LINE_CUSTOM);
			graphics.setLineDash(new int[] {3, 3} );
			Path path = new Path(null);
			PrecisionPoint end = new PrecisionPoint();
			PrecisionPoint start = new PrecisionPoint();
			int size = outline.size();
			// With two or more road ends, an edge starts at every second point from 0; otherwise,
			// at every third point from 2. The modulo makes the last edge wrap back to point 0.
			int inc = roadEnds.size() >= 2 ? 2 : 3;

			for (int i = (roadEnds.size() >= 2 ? 0 : 2); i < size; i += inc) {
				outline.getPoint(start, i);
				outline.getPoint(end, ( i + 1 ) % size);

				Vector vector = PointGeometry.directionVector(start, end, 1);
				// Each edge is drawn through start, two points moved by the margin m along the
				// vector from directionVector, and end.
				PrecisionPoint ende = PointGeometry.moveAlong(new PrecisionPoint(start), vector, m);
				PrecisionPoint ends = PointGeometry.moveAlong(new PrecisionPoint(end), vector, m);

				DrawUtilities.pathMoveTo(path, start);
				DrawUtilities.pathLineTo(path, ende, ends, end);
				graphics.drawPath(path);
			}
			path.dispose();
		} else {
			graphics.drawPolygon(outline);
		}
	}

	/**
	 * The margin is the junction's lane width plus 5.
	 */
	private double getLaneMargin() { 
		return RoadUtilities.getLaneWidth(roadJunction.getOrigin()) + 5;
	}
}
