/*
 * Serves as a base for GIS markup built from a point list. getBounds rebuilds the cached points
 * from the model, projecting them to pixels when the editable has a projection, then scales them
 * and derives the bounds. It also refreshes the scaled map area that paintFigure uses as a clip.
 * paintFigure clips, translates to the editable's scaled position and hands drawing of the cached
 * points to the subclass through drawPoints. Painting therefore shows whatever the last getBounds
 * call produced.
 */
package com.miremex.graphicaleditor.feedbacks.markup.gis;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.gis.AbstractEditablePointableGIS;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.PointableCreateOperation;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractPointableGIS;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.util.EclipseGeometry;
import com.miremex.util.EclipsePrecisionPointList;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

public abstract class AbstractPointableGISFeedback extends AbstractFeedback {

	protected AbstractEditablePointableGIS<? extends AbstractPointableGIS> editable;

	protected PrecisionRectangle preciseBounds = new PrecisionRectangle();
	protected PrecisionRectangle gisMapBounds = new PrecisionRectangle();

	protected PointList points = new PointList();
	/**
	 * This holds the editable's point count as of the last index refresh.
	 */
	private int pointsCount = 0;

	@Override
	protected void paintFigure(Graphics graphics) {
		if (editable.getGISMap() != null) {
			graphics.setClip(gisMapBounds);
		}

		graphics.translate(Utilities.doubleToInteger(editable.getX() * scale),
				Utilities.doubleToInteger(editable.getY() * scale));

		drawPoints(graphics);
	}

	protected abstract void drawPoints(Graphics graphics);

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Rectangle getBounds() {

		OMPointList pointList = editable.getModel().getPointList();

		if (editable.getProjection() != null) {

			editable.updateProjection();

			// During a create operation every model point is kept instead of the indexed subset.
			boolean fullCreate = operationClass != null && PointableCreateOperation.class.isAssignableFrom(operationClass);

			if (fullCreate) {
				points = EclipseGeometry.fromPointList(pointList);
			} else {
				// Indexes are recomputed only when the count has changed since the last call.
				// Because the field starts at zero, the first call refreshes unless the editable
				// has no points.
				if (pointsCount != editable.getPointsCount()) {
					editable.updateIndexes();
					pointsCount = editable.getPointsCount();
				}
				
				// An empty index list falls back to the full point list.
				if (editable.getIndexes().isEmpty()) {
					points = EclipseGeometry.fromPointList(pointList);
				} else {
					points = new EclipsePrecisionPointList();
					
					// p1 and p2 are scratch points reused for every index; getPoint fills p1 from
					// the model point at that index before it is appended.
					PrecisionPoint p1 = EclipseGeometry.newEPrecisionPoint();
					GPrecisionPoint p2 = EclipseGeometry.newOMPrecisionPoint();
					
					for (Integer index : editable.getIndexes()) {
						EclipseGeometry.getPoint(p1, p2, pointList, index);
						points.addPoint(p1);
					}
				}
			}

			// convert to pixel
			Utilities.convertToXY(points, editable.getProjection());

			GISMap map = editable.getGISMap();
			// The map bounds are scaled so they match the pixel space of the clip that paintFigure
			// applies.
			Utilities.findPreciseBounds(gisMapBounds, map);
			gisMapBounds.scale(scale);

		} else {

			points = EclipseGeometry.fromPointList(pointList);
		}

		// Each point is read into one reusable PrecisionPoint, multiplied by the zoom factor and
		// written back at the same index.
		PrecisionPoint point = new PrecisionPoint();
		for (int i = 0; i < points.size(); i++) {
			points.getPoint(point, i);
			point.scale(scale);
			points.setPoint(point, i);
		}

		Utilities.findBoundsOfPoints(preciseBounds, points);
		// The points are relative to the editable's origin, so the box is shifted by the scaled x
		// and y and then given a margin of 5 per side.
		preciseBounds.translate(editable.getX() * scale, editable.getY() * scale);
		preciseBounds.expand(5, 5);
		bounds.setBounds(preciseBounds);

		return bounds;
	}
}
