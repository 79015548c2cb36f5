/*
 * Draws feedback for a connector: small circles at each hanging end, plus the connector polyline
 * when the connector is not hanging. An end circle is filled red when the inherited wrong flag is
 * set; otherwise it is green when that end is connected and white when it is not. getBounds does
 * the geometry work: it fills pointCoords with scaled points relative to the connector's position,
 * snapping connected first and last points through ConnectionHelper, and then computes the
 * enclosing box. paintFigure draws pointCoords as stored, so it depends on getBounds having run
 * for the current points and scale.
 */
package com.miremex.graphicaleditor.feedbacks.model;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.EditableConnector;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

public class ConnectorFeedback extends AbstractFeedback {
	
	private EditableConnector connector;
	/**
	 * Flat x,y pairs in scaled pixels relative to the connector position; getBounds rebuilds them
	 * and paintFigure reads them.
	 */
	private int[] pointCoords;
	
	/**
	 * Bounds are computed here in floating point before being rounded into the inherited integer
	 * bounds.
	 */
	private PrecisionRectangle precisionBounds = new PrecisionRectangle();
	
	public ConnectorFeedback(EditableConnector connector) {
		super();
		this.connector = connector;
	}

	@Override
	protected void paintFigure(Graphics g) {
		
		if (connector.isSourceHanging()) {
			// draw small circle
			if (wrong) {
				g.setBackgroundColor(ColorConstants.red);
			} else
				g.setBackgroundColor(connector.isSourceConnected() ? ColorConstants.green : ColorConstants.white);
			
			Point p = connector.getSourcePoint();
			// The end circles are drawn before the translation further down, so these points are
			// used in untranslated coordinates.
			p.x = Utilities.getScaled(p.x, scale);
			p.y = Utilities.getScaled(p.y, scale);
			
			final int size = 3;
			// A 6-pixel circle centred on the end: it is filled first, then outlined in the
			// current foreground colour.
			g.fillOval(p.x - size, p.y - size, 2 * size, 2 * size);
			g.drawOval(p.x - size, p.y - size, 2 * size, 2 * size);
		}
		
		if (connector.isTargetHanging()) {
			// draw small circle
			if (wrong) {
				g.setBackgroundColor(ColorConstants.red);
			} else
				g.setBackgroundColor(connector.isTargetConnected() ? ColorConstants.green : ColorConstants.white);
			
			Point p = connector.getTargetPoint();
			p.x = Utilities.getScaled(p.x, scale);
			p.y = Utilities.getScaled(p.y, scale);
			
			final int size = 3;
			g.fillOval(p.x - size, p.y - size, 2 * size, 2 * size);
			g.drawOval(p.x - size, p.y - size, 2 * size, 2 * size);
		}
		
		if (!connector.isHanging()) {		
			// move graphics to connector anchor
			g.translate(Utilities.getScaled(connector.getX(), scale), Utilities.getScaled(connector.getY(), scale));
			
			g.drawPolyline(pointCoords);
		}
	}
	
	/**
	 * Returns point i relative to the connector. A first or last point is moved to absolute
	 * position, adjusted by findConnectablePoint when that end is connected, and then moved back.
	 * Middle points are returned unchanged. With a single point, index 0 takes only the source
	 * branch.
	 */
	private Point getAdjustedPoint(int i) {
		Point p = new Point();
		
		if(i == 0) {
			p = connector.getPoint(0);
			p.translate(new PrecisionPoint(connector.getX(), connector.getY()));
			if(connector.isSourceConnected()) {
				ConnectionHelper.findConnectablePoint(connector.getModel().getSource(), p);
			}
			p.translate(new PrecisionPoint(-connector.getX(), -connector.getY()));
		}
		else if(i == connector.getPointsCount() - 1) {
			p = connector.getPoint(i);
			p.translate(new PrecisionPoint(connector.getX(), connector.getY()));
			if(connector.isTargetConnected()) {
				ConnectionHelper.findConnectablePoint(connector.getModel().getTarget(), p);
			}
			p.translate(new PrecisionPoint(-connector.getX(), -connector.getY()));
		}
		else {
			p = connector.getPoint(i);
		}
		
		return p;
	}
	
	public Rectangle getBounds() {
		// The array is reallocated only when the point count changes, so repeated calls reuse it.
		if(pointCoords == null || pointCoords.length != 2 * connector.getPointsCount()) {
			pointCoords = new int[connector.getPointsCount() * 2];
		}

		Point p;
		for (int i = 0; i < pointCoords.length; i += 2) {
			p = getAdjustedPoint(i / 2);
			pointCoords[i] = Utilities.getScaled(p.x, scale);
			pointCoords[i + 1] = Utilities.getScaled(p.y, scale);
		}
		
		// The box is taken from the unsnapped connector points, so the snapped ends written to
		// pointCoords do not affect it.
		Utilities.findBoundsOfPoints(precisionBounds, connector.getPoints());
				
		precisionBounds.translate(connector.getX(), connector.getY());
		
		precisionBounds.scale(scale);
		
		// add some gap around the points
		precisionBounds.expand(5, 5);
		bounds.setBounds(precisionBounds);

		return bounds;
	}
}
