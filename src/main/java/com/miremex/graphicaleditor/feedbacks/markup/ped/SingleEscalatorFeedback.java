/*
 * Draws a translucent, outlined rectangle over an escalator that sits inside an escalator group,
 * turned with the group's rotation. getBounds works out the rectangle in the group's scaled local
 * space, along with the rotation and the scaled group offset, and keeps them in fields.
 * paintFigure then reuses those fields, so getBounds must run before each paint. An escalator
 * whose parent is not an escalator group gets empty bounds.
 */
package com.miremex.graphicaleditor.feedbacks.markup.ped;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.ped.EditableSingleEscalator;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Escalator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

public class SingleEscalatorFeedback extends AbstractFeedback {

	private EditableSingleEscalator editable;
	/**
	 * Scaled rectangle in the group's local space, before rotation; paintFigure fills and strokes
	 * it.
	 */
	private PrecisionRectangle area = new PrecisionRectangle();
	/**
	 * Scaled group location, used as the pivot origin for the rotation in both getBounds and
	 * paintFigure.
	 */
	private PrecisionPoint parentOffset = new PrecisionPoint();
	private float rotation;

	public SingleEscalatorFeedback(EditableSingleEscalator editable) {
		this.editable = editable;
	}

	@Override
	public Rectangle getBounds() {
		// Reset first so that an escalator outside a group keeps a rotation of zero.
		rotation = 0;
		Escalator origin = editable.getOrigin();

		if (origin.getParent() instanceof EscalatorGroup) {
			EscalatorGroup group = (EscalatorGroup) (origin.getParent());
			rotation = (float) (group.getRotation());

			double lLength = group.getLowerLandingLength();
			double uLength = group.getUpperLandingLength();

			parentOffset.setPreciseLocation(group.getX(), group.getY());
			parentOffset.scale(scale);

			PrecisionPoint position = new PrecisionPoint();
			Utilities.getEscalatorPosition(position, origin);
			position.scale(scale);
			
			// Spans the group length plus both landings, for example (10 + 2 + 3) * scale 2 = 30.
			double width = (group.getLength() + lLength + uLength) * scale;
			double height = (group.getWidth()) * scale;

			area.setPreciseLocation(position);
			area.setPreciseSize(width, height);

			// Corners are placed at the local position, rotated about the group origin and then
			// moved by the group offset. This is the same order paintFigure applies, so the bounds
			// enclose the rotated rectangle as painted.
			double[] points = PointGeometry.rectanglePoints(width, height);
			Utilities.translatePoints(points, position.preciseX(), position.preciseY());
			Utilities.rotatePoints(points, rotation, 0, 0);
			Utilities.translatePoints(points, parentOffset.preciseX(), parentOffset.preciseY());

			Utilities.findBoundsOfPoints(preciseBounds, points);
			bounds.setBounds(preciseBounds);
		} else {
			bounds.setBounds(0, 0, 0, 0);
		}

		return bounds;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		// Translate comes before rotate, so the rotation pivots on the group origin rather than
		// the canvas origin.
		graphics.translate(parentOffset);
		graphics.rotate(rotation);

		// The fill is drawn at alpha 50 and the outline at full opacity.
		graphics.setAlpha(50);
		graphics.setBackgroundColor(FEEDBACK_COLOR);
		graphics.fillRectangle(area);

		graphics.setAlpha(255);
		graphics.drawRectangle(area);
	}
}
