/*
 * Draws a target line as a polyline through its points, which are relative to the line's position.
 * getBounds takes the box around the points, moves it to the position, scales it and pads it by 5
 * pixels. paintFigure translates to the scaled position and draws the scaled points.
 */
package com.miremex.graphicaleditor.feedbacks.markup.ped;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.ped.EditableTargetLine;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

public class TargetLineFeedback extends AbstractFeedback {

	EditableTargetLine targetLine;
	PrecisionRectangle area = new PrecisionRectangle();

	public TargetLineFeedback(EditableTargetLine target) {
		this.targetLine = target;
	}

	@Override
	public Rectangle getBounds() {
		// The points are relative to the target line's position, so the box is translated before
		// scaling.
		Utilities.findBoundsOfPoints(area, targetLine.getPoints());
		area.translate(targetLine.getX(), targetLine.getY());
		area.scale(scale);
		area.expand(5, 5);
		bounds.setBounds(area);
		return bounds;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		// The graphics are translated to the scaled origin, so the points below are scaled but not
		// offset.
		graphics.translate((float) (targetLine.getX() * scale), (float) (targetLine.getY() * scale));
		PointList points = targetLine.getPoints();
		points.performScale(scale);
		graphics.drawPolyline(points);
	}

}
