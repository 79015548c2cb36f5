/*
 * Draws the segment path of an element being edited. getBounds rebuilds the path from the model's
 * segments at the current scale and keeps it in a field. paintFigure draws that path and then
 * disposes it, so each paint relies on getBounds having rebuilt the path since the last paint.
 */
package com.miremex.graphicaleditor.feedbacks.markup;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.fluid.EditableSegments;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class SegmentsFeedback<T extends AbstractGraphicalElement&IPolylineModel&ISegmentModel> extends AbstractFeedback {

	private EditableSegments<T> editable;
	private Path path;

	public SegmentsFeedback(EditableSegments<T> editable) {
		super();
		this.editable = editable;
	}

	@Override
	public Rectangle getBounds() {
		// The previous path is disposed before being replaced, so repeated getBounds calls without
		// a paint don't leave native paths behind.
		Utilities.dispose(path);
		path = new Path(null);
		DrawUtilities.addSegmentsToPath(path, editable.getModel().getSegments(), scale);
		Utilities.findBoundsOfPath(bounds, path);
		// The path is built relative to the element, so the bounds are shifted by the scaled
		// position to match paintFigure's translate, then padded by 10 on each side.
		bounds.translate(editable.getX()*scale, editable.getY()*scale);
		bounds.expand(10, 10);
		return bounds;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.translate((float)(editable.getX() * scale), (float)(editable.getY()* scale));
		graphics.drawPath(path);
		Utilities.dispose(path);
	}

}
