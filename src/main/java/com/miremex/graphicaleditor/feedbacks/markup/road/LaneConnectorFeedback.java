/*
 * Draws a lane connector along its segments, styled by the inherited state. getBounds builds the
 * path, disposing any old one. For higlightBorder it swaps the centre line for a closed outline
 * offset 5 units to each side. paintFigure sets the dash, colour and width from the state, draws
 * the path, adds filled arrows while the line stays solid, and disposes the path. getBounds must
 * therefore precede each paint.
 */
package com.miremex.graphicaleditor.feedbacks.markup.road;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.road.EditableLaneConnector;
import com.miremex.ui.SegmentOffsetter;
import com.miremex.ui.ShiftedSegment;
import com.miremex.ui.LineSegment;

import java.util.List;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class LaneConnectorFeedback extends AbstractStateFeedback { 

	private Path path;
	private EditableLaneConnector laneConnector;
	
	public LaneConnectorFeedback(EditableLaneConnector laneConnector) {
		this.laneConnector = laneConnector;
	}

	@Override
	public Rectangle getBounds() {
		if (path != null && !path.isDisposed()) {
			path.dispose();
		}
		path = new Path(null);

		List segments = laneConnector.getModel().getSegments();
		if (state == State.higlightBorder) {
			// outline made of both offset sides joined at the ends
			double delta = 5;
			// One side is offset by +delta. The other is offset by -delta and reversed, so it runs
			// back from the end towards the start.
			List inner = SegmentOffsetter.offsetSegments(segments,delta);
			List out = SegmentOffsetter.reverseSegments(SegmentOffsetter.offsetSegments(segments,-delta));
			PrecisionPoint inl = ((ShiftedSegment) out.get(out.size()-1)).getEnd();
			PrecisionPoint in0 = ((ShiftedSegment) inner.get(0)).getStart();
			PrecisionPoint ine = ((ShiftedSegment) inner.get(inner.size()-1)).getEnd();
			PrecisionPoint outl = ((ShiftedSegment) out.get(0)).getStart();
			// The loop is closed by joining the inner end to the reversed side's start, then that
			// side, then its end back to the inner start.
			inner.add(new LineSegment(ine,outl));
			inner.addAll(out);
			inner.add(new LineSegment(inl,in0));
			segments = inner;
		}

		DrawUtilities.addSegmentsToPath(path, segments, scale);
		Utilities.findBoundsOfPath(bounds, path);
		// The path is in scaled local coordinates, so its bounds are moved by the scaled position.
		bounds.translate(laneConnector.getX()*scale, laneConnector.getY()*scale);
		bounds.expand(10,10);
		return bounds;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.translate(
			(float)(laneConnector.getX()*scale),
			(float)(laneConnector.getY()*scale)
		);
		graphics.setAntialias(SWT.ON);
		// fake draws dots (1 on, 3 off) and higlightBorder draws dashes (4 on, 2 off). Both report
		// LINE_CUSTOM below, which makes the dash take effect.
		if (state == State.fake) {
			graphics.setLineDash(new int[] {1, 3} );
		}

		if (state == State.higlightBorder) {
			graphics.setLineDash(new int[] {4, 2} );
		}
		
		// none leaves the inherited colour and style untouched.
		if (state != null && state != State.none) {
			graphics.setLineStyle(state.getLineStyle());
			graphics.setForegroundColor(state.getColor());
		}
		
		// A 2-pixel line is used only at zoom 2 or more, for styled states other than the border
		// outline.
		if (scale >= 2 && state != State.none && state !=  State.higlightBorder) {
			graphics.setLineWidth(2);
		}
	
		// The background is matched to the foreground so the filled arrows take the line colour.
		graphics.setBackgroundColor(graphics.getForegroundColor());
		
		graphics.drawPath(path);

		// Custom-styled states (fake, remove, higlightBorder) get no arrows.
		if (graphics.getLineStyle() == SWT.LINE_SOLID) {
			// The arrow size clamps scale to the range 1 to 2, for example 0.5 becomes 1 and 3
			// becomes 2.
			double size = Math.min(Math.max(scale, 1), 2);
			// Arrows follow the model segments, not the border outline.
			DrawUtilities.drawFilledSegmentArrows(graphics, laneConnector.getModel().getSegments(), scale, size);
		}
		path.dispose();
	}
}
