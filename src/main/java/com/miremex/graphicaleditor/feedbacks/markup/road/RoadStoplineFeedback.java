/*
 * Draws a stop line between its two points, which are relative to its position. getBounds computes
 * the scaled absolute endpoints into fields that paintFigure strokes, so it must run first. For
 * the green, red, higlight and yellow states the line is antialiased, 3 pixels wide and coloured
 * by the state.
 */
package com.miremex.graphicaleditor.feedbacks.markup.road;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.editable.markup.road.EditableRoadStopline;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class RoadStoplineFeedback extends AbstractStateFeedback {

	EditableRoadStopline stopline;
	private PrecisionPoint position = new PrecisionPoint();
	private PrecisionPoint start = new PrecisionPoint();
	private PrecisionPoint end = new PrecisionPoint();

	public RoadStoplineFeedback(EditableRoadStopline stopline) {
		this.stopline = stopline;
	}

	@Override
	public Rectangle getBounds() {
		position.setLocation(stopline.getPosition());
		start.setLocation(stopline.getPoint(0));
		end.setLocation(stopline.getPoint(1));
		// The endpoints are made absolute before scaling, for example position (10, 10) with point
		// (-2, 0) gives start (8, 10).
		start.translate(position);
		end.translate(position);
		
		position.scale(scale);
		start.scale(scale);
		end.scale(scale);

		// The box starts empty at the position and is widened by both endpoints, then padded by 5.
		bounds.setLocation(position);
		bounds.setWidth(0);
		bounds.setHeight(0);
		bounds.union(start);
		bounds.union(end);
		bounds.expand(5, 5);
		return bounds;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		// higlight falls back to the default FEEDBACK_COLOR.
		if (state == State.green || state == State.red || state == State.higlight || state == State.yellow) {
			graphics.setAntialias(SWT.ON);
			graphics.setForegroundColor(state.getColor());
			graphics.setLineWidth(3);
		}

		// The path is rebuilt on each paint and disposed after drawing.
		Path path = new Path(null);
		DrawUtilities.pathMoveTo(path, start);
		DrawUtilities.pathLineTo(path, end);
		graphics.drawPath(path);
		path.dispose();
	}
}
