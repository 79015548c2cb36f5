/*
 * Gives one escalator bounds and a hit area but paints nothing. When its parent is an
 * EscalatorGroup, the area is a rectangle of total length (both landings plus the run) by the
 * group width, placed at the escalator's position in the group frame. The bounds come from that
 * rectangle's corners, rotated by the group rotation and then moved to the group origin. Outside a
 * group the bounds are a fixed 40×40 box around x/y. containsPoint maps the query back into the
 * group frame using the origin and rotation cached by the last update().
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Escalator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.ui.PointGeometry;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class SingleEscalatorFigure extends AbstractFigure {

	private Escalator escalator;
	
	/**
	 * Rectangle in group-local, unrotated coordinates, tested by containsPoint.
	 */
	private PrecisionRectangle area = new PrecisionRectangle();
	/**
	 * Origin and rotation are cached from the last update() so containsPoint can reverse the group
	 * transform.
	 */
	private PrecisionPoint origin = new PrecisionPoint();
	private PrecisionPoint position = new PrecisionPoint();
	private float rotation;

	public SingleEscalatorFigure(Escalator escalator) {
		super(escalator);
		this.escalator = escalator;
	}
	
	private static final Set<String> RELEVANT_PROPERTIES = Utilities.createHashSet(new String[] { "x", "y", 
		"Escalator Movement Direction", "Rotation" });
	
	@Override
	public Set<String> getRelevantProperties() {
		return RELEVANT_PROPERTIES;
	}
	
	@Override
	protected void paintFigure(Graphics gr) {
	}
	
	@Override
	public void update() {
		
		// Rotation falls back to 0 unless a group supplies one.
		rotation = 0;
		
		if (escalator.getParent() instanceof EscalatorGroup) {
			EscalatorGroup group = (EscalatorGroup)escalator.getParent();
			rotation = group.getRotation();

			origin.setPreciseLocation(group.getX(), group.getY());	
				
			Utilities.getEscalatorPosition(position, escalator);
			
			double x, y, len, width;
			
			// find offset, length and width
			x = 0;
			y = 0;
			// Example: landings of 2 and 3 and a run of 10 give a rectangle 15 long.
			len = group.getLowerLandingLength() + group.getUpperLandingLength() + group.getLength();
			width = group.getWidth();
			
			area.setPreciseLocation(position);
			area.setPreciseSize(len, width);
			
			double[] pt = PointGeometry.rectanglePoints(len, width);
			// Corners start at the position, where the lower landing begins. They are rotated
			// about the group origin and then moved to it, in that order.
			Utilities.translatePoints(pt, x + position.preciseX(), y + position.preciseY());						
			Utilities.rotatePoints(pt, rotation, 0, 0);	
			Utilities.translatePoints(pt, origin.preciseX(), origin.preciseY());	
			Utilities.findBoundsOfPoints(bounds, pt);		
		}
		else {
			// Zoom is fixed at 1 here, so the box is always 40×40: an x of 100 gives bounds.x 80.
			double zoom = 1;
			double width = 40;
			double height = 40;
			bounds.x = (int)Math.round(escalator.getX() * zoom - width * zoom / 2);
			bounds.y = (int)Math.round(escalator.getY() * zoom - height * zoom / 2);
			bounds.width = (int)Math.floor(width * zoom);
			bounds.height = (int)Math.floor(height * zoom);
		}
	}
	
	@Override
	public boolean containsPoint(double x, double y, int sensitivity) {
		
		double[] pt = new double[] { x, y };
		// This reverses update(): subtract the origin, then rotate by -rotation before testing the
		// local rectangle.
		Utilities.translatePoints(pt, -origin.preciseX(), -origin.preciseY());
		Utilities.rotatePoints(pt, -rotation, 0, 0);
		return area.contains(pt[0], pt[1]);	
	}

	public boolean containsPoint(int x, int y) {
		return containsPoint(x, y, 0);
	}
	
}
