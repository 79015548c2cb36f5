/*
 * Draws a switch marker as two concentric circles centred on the switch position. getBounds reads
 * the inner radius through RailroadSwitchFigure and stores it for paintFigure, so it must run
 * first. The square bounds are sized from the outer radius.
 */
package com.miremex.graphicaleditor.feedbacks.markup.rail;

import com.miremex.graphicaleditor.editable.markup.rail.EditableRailroadSwitch;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.figures.markup.rail.RailroadSwitchFigure;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class RailroadSwitchFeedback extends AbstractFeedback {
	
	EditableRailroadSwitch railroadSwitch;
	
	private double radius;

	public RailroadSwitchFeedback(EditableRailroadSwitch railroadSwitch) {
		this.railroadSwitch = railroadSwitch;
	}

	@Override
	public Rectangle getBounds() {
		radius = RailroadSwitchFigure.getRadius(railroadSwitch.getOrigin());
		
		// The square side is the outer diameter plus 6, then scaled, and it is centred on the
		// position. For example, outer radius 10 at scale 1 gives side 26 and x = X - 13.
		double size = (RailroadSwitchFigure.getOuterRadius(radius, scale)*2 + 6) * scale;
		bounds.x = (int) Math.round(railroadSwitch.getX() * scale - size/2);
		bounds.y = (int) Math.round(railroadSwitch.getY() * scale - size/2);
		bounds.width = (int) Math.floor(size);
		bounds.height = (int) Math.floor(size);
		return bounds;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.translate(
			(float) (railroadSwitch.getX()*scale),
			(float) (railroadSwitch.getY()*scale));
		
		// An SWT Path holds a native resource, so it is disposed right after drawing.
		Path p = new Path(null);
		// This is the same product of getOuterRadius and scale as in getBounds, so the drawn ring
		// fits the computed box.
		float outerRadius  = (float) (RailroadSwitchFigure.getOuterRadius(radius, scale) * scale);
		
		// Both circles go into one path, so a single drawPath strokes the ring's outer and inner
		// edges.
		p.addArc(
			- outerRadius, -outerRadius,
			2*outerRadius, 2*outerRadius,
			0, 360);
		
		float innerRadius = (float) (radius * scale);
		p.addArc(
			-innerRadius, -innerRadius,
			2*innerRadius, 2*innerRadius,
			0, 360);
		graphics.drawPath(p);
		p.dispose();
	}
}
