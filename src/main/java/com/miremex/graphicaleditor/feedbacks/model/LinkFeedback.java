/*
 * Draws the edit feedback for a link between two elements: a small circle on each loose end, then
 * either a circular arc or a straight line ending in a filled arrowhead. getBounds does all the
 * geometry. It works out the end points, the bend, the arc angles and a scaled arrow polygon, and
 * stores them in fields that paintFigure then reads. getBounds must therefore run, at the current
 * scale, before each paint. A bend whose circle radius is under 1000 model units is drawn as an
 * arc, and anything flatter is drawn as a straight line.
 */
package com.miremex.graphicaleditor.feedbacks.model;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.EditableLink;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.graphicaleditor.operations.IOperation;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class LinkFeedback extends AbstractFeedback {

	private EditableLink link;
	/**
	 * Arrowhead triangle as x,y pairs, with its tip at the origin pointing along +x, 8 units long
	 * and 6 wide; it is scaled into arrowPolygon.
	 */
	private static final int[] ARROW_OFFSETS = { -8, 3, 0, 0, -8, -3 };
	private int[] arrowPolygon = new int[ARROW_OFFSETS.length];
	/**
	 * Slots 0-3 hold the source and target points and slots 4-5 the arc centre, first in model
	 * units and then scaled to pixels at the end of getBounds.
	 */
	private double[] coords = new double[8];

	private float lineAngle;
	
	private float arcSweep;
	private float arcStart;
	private float arrowAngle;
	private double distance;
	
	private double radius;
	private float arcRadius;
	
	private static final Rectangle ZERO_RECTANGLE = new Rectangle();
	
	
	public LinkFeedback(EditableLink link) {
		this.link = link;
	}
	
	@Override
	protected void paintFigure(Graphics gfx) {
		// A zero-size box marks a straight link whose clipped ends have crossed, so nothing is
		// drawn.
		if (bounds.height <= 0 || bounds.width <= 0)
			return;		
		//	draw endpoints if ends are dangling
		if (link.isSourceHanging()) {
			if (wrong)
				gfx.setBackgroundColor(ColorConstants.red);
			else
				gfx.setBackgroundColor(link.isSourceConnected() ? ColorConstants.green : ColorConstants.white);
			Point p = link.getSourcePoint();
			p.x = Utilities.getScaled(p.x, scale);
			p.y = Utilities.getScaled(p.y, scale);
			int radius = 3;
			gfx.fillOval(p.x - radius, p.y - radius, 2 * radius, 2 * radius);
			gfx.drawOval(p.x - radius, p.y - radius, 2 * radius, 2 * radius);
		}
		if (link.isTargetHanging()) {
			if (wrong)
				gfx.setBackgroundColor(ColorConstants.red);
			else
				gfx.setBackgroundColor(link.isTargetConnected() ? ColorConstants.green : ColorConstants.white);
			Point p = link.getTargetPoint();
			p.x = Utilities.getScaled(p.x, scale);
			p.y = Utilities.getScaled(p.y, scale);
			int radius = 3;
			gfx.fillOval(p.x - radius, p.y - radius, 2 * radius, 2 * radius);
			gfx.drawOval(p.x - radius, p.y - radius, 2 * radius, 2 * radius);
		}
		
		if (!link.isHanging()) {
			// The centre, sweep and radius were prepared by getBounds. After the arc is drawn, the
			// origin moves onto the circle at angle t and turns by arrowAngle, so that the arrow
			// polygon, drawn at the origin, sits at the arc's end.
			if (radius < 1000) {
				gfx.translate((int) Math.round(coords[4]), (int) Math.round(coords[5]));
				Path path = new Path(null);
				path.addArc(-arcRadius, -arcRadius, 2 * arcRadius, 2 * arcRadius, arcStart, arcSweep);
				gfx.drawPath(path);
				path.dispose();
				double t = Math.toRadians(-90 * Math.signum(distance) + arrowAngle);
				gfx.translate((float) (arcRadius * Math.cos(t)), (float) (arcRadius * Math.sin(t)));
				gfx.rotate(arrowAngle);
			} else {
				// The translate moves the origin to the clipped target end, and the rotate turns
				// the arrow along the line.
				gfx.drawLine((int) Math.round(coords[0]), (int) Math.round(coords[1]), (int) Math.round(coords[2]), (int) Math.round(coords[3]));
				gfx.translate((int) Math.round(coords[2]), (int) Math.round(coords[3]));
				gfx.rotate(lineAngle);
			}
			if (link.getModel().getLineWidth() > 1) {
				// The arrow grows as (5 + width) / 6: width 1 would give 1, width 4 gives 1.5.
				float arrowScale = 0.8333333f + link.getModel().getLineWidth() * 0.16666667f;
				gfx.scale(arrowScale, arrowScale);
			}
			// The arrowhead is filled with the current line colour.
			gfx.setBackgroundColor(gfx.getForegroundColor());
			gfx.fillPolygon(arrowPolygon);
		}
	}

	@Override
	public Rectangle getBounds() {
		// A connected end is placed with ConnectionHelper; a loose end uses the link's own point.
		Point source = new Point();
		if (link.isSourceConnected())
			ConnectionHelper.findConnectablePoint(link.getModel().getSource(), source);
		else
			source = link.getSourcePoint();
        Point target = new Point();
        if (link.isTargetConnected())
        	ConnectionHelper.findConnectablePoint(link.getModel().getTarget(), target);
        else
        	target = link.getTargetPoint();
        
		coords[0] = source.x;
		coords[1] = source.y;
		coords[2] = target.x;
		coords[3] = target.y;
		
		distance = link.getDistance();
		// The line angle in degrees; rotating by its negative lays the link flat along x, so the
		// bend can be measured as a plain offset in y.
		lineAngle = (float) Math.toDegrees(Math.atan2(coords[3] - coords[1], coords[2] - coords[0]));
		Utilities.rotatePoints(coords, -lineAngle, 0, 0);
		coords[4] = (coords[0] + coords[2]) / 2;
		// c is half the chord and gamma twice the angle the bend makes with it. For example, ends
		// (0,0) and (100,0) with distance 20 give c = 50, gamma ≈ 0.761 rad, radius ≈ 72.5 and
		// centre (50, 52.5). A distance near 0 makes sin(gamma) near 0, so the radius becomes
		// huge.
		double c = Math.abs(coords[4] - coords[0]);
		double gamma = 2 * Math.atan2(Math.abs(distance), c);
		radius = c / Math.abs(Math.sin(gamma));
		coords[5] = coords[1] - distance + radius * Math.signum(distance);
		float _gamma = (float) Math.toDegrees(gamma);		
		
		if (radius < 1000) {
			double[] arcCoords = new double[6];
			System.arraycopy(coords, 0, arcCoords, 0, 6);
			Utilities.rotatePoints(arcCoords, lineAngle, 0, 0);
			
			// How far the arc runs inside each end element, plus 2, so that the arc starts and
			// stops at their edges.
			double distSource = link.getModel().getSource() == null ? 0 : 2 + ConnectionHelper.getCurvedDistanceToBounds(link.getModel().getSource(), arcCoords[4], arcCoords[5], -distance);
			double distTarget = link.getModel().getTarget() == null ? 0 : 2 + ConnectionHelper.getCurvedDistanceToBounds(link.getModel().getTarget(), arcCoords[4], arcCoords[5], distance);
			
			// Each chord length cut off along the arc is turned into a central angle with
			// 2·asin(chord / 2r). arrowGamma also reserves about 6 units of arc for the arrowhead.
			float arcSourceGamma = (float) Math.toDegrees(2 * Math.asin(0.5 * distSource / radius));
			float arcTargetGamma = (float) Math.toDegrees(2 * Math.asin(0.5 * distTarget / radius));
			float arrowGamma = (float) Math.toDegrees(Math.asin(6 / radius));
			// arc		
			arcStart = 180 - lineAngle - _gamma + (distance > 0 ? arcTargetGamma + arrowGamma : arcSourceGamma) - 90 * (float) Math.signum(distance);
			arcSweep = 2 * _gamma - arcSourceGamma - arcTargetGamma - arrowGamma;
			// arrow
			arrowAngle = lineAngle + (_gamma - arcTargetGamma) * (float) Math.signum(distance);
			
			// The centre is rotated back into the model frame. The box is the whole circle plus a
			// 4-unit margin, then 4 more pixels.
			Utilities.rotatePoints(coords, lineAngle, 0, 0);			
			bounds.x = (int) Math.floor(scale * (coords[4] - radius - 4) - 4);
			bounds.y = (int) Math.floor(scale * (coords[5] - radius - 4) - 4);
			bounds.height = bounds.width = (int) Math.ceil(scale * (2 * radius + 8) + 8);
		} else {
			// On a flat line, each end is pulled in by the distance to its element's edge along
			// the line. If the ends cross, the box is zero and nothing is painted.
			coords[0] += link.getModel().getSource() == null ? 0 : ConnectionHelper.getDistanceToBounds(link.getModel().getSource(), lineAngle);
			coords[2] -= link.getModel().getTarget() == null ? 0 : ConnectionHelper.getDistanceToBounds(link.getModel().getTarget(), lineAngle);
			if (coords[2] - coords[0] <= 0) {
				bounds.height = bounds.width = 0;
			} else {
				Utilities.rotatePoints(coords, lineAngle, 0, 0);
				Utilities.findBoundsOfPoints(preciseBounds, 4, coords);
				bounds = Utilities.getCeilBounds(preciseBounds);
				bounds.x = Utilities.getScaled(bounds.x - 8, scale) - 4;
				bounds.y = Utilities.getScaled(bounds.y - 8, scale) - 4;
				bounds.width = Utilities.getScaled(bounds.width + 16, scale) + 8;
				bounds.height = Utilities.getScaled(bounds.height + 16, scale) + 8;
			}
		}
		
		// Everything paintFigure reads is converted to pixels here. Slots 0-5 and the angles are
		// recomputed on each call.
		arcRadius = (float) (radius * scale);
					
		for (int i = 0; i < coords.length; i++)
			coords[i] *= scale;
		
		for (int i = 0; i < ARROW_OFFSETS.length; i++)
			arrowPolygon[i] = Utilities.getScaled(ARROW_OFFSETS[i], scale);

		
		return bounds;
	}

	@Override
	public void setOperation(Class<? extends IOperation> operation, boolean satellite) {
		super.setOperation(operation, satellite);
	}

}
