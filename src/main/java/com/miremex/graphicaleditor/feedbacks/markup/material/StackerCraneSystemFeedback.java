/*
 * Draws a stacker crane system's outline and its cranes while it is edited. getBounds rotates and
 * translates the corners of the system's area, with a 5-pixel margin, to find a box that covers
 * the turned shape. paintFigure translates and rotates the graphics the same way, then draws in
 * the system's local frame. The two must use the same geometry, or parts of the drawing fall
 * outside the repaint area.
 */
package com.miremex.graphicaleditor.feedbacks.markup.material;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.material.EditableStackerCrane;
import com.miremex.graphicaleditor.editable.markup.material.EditableStackerCraneSystem;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.figures.markup.material.StackerCraneSystemFigure;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

/**
 * Feedback for a stacker crane system: the outline of the system's area and its cranes (drawn as
 * StackerCraneSystemFigure draws them, at the zoom), turned with the storage.
 */
public class StackerCraneSystemFeedback extends AbstractFeedback {
	private final EditableStackerCraneSystem system;

	public StackerCraneSystemFeedback(EditableStackerCraneSystem system) {
		this.system = system;
	}

	@Override
	public Rectangle getBounds() {
		// Local frame: the origin is the system's position, and the area starts railOffset above
		// it (top is negative). m is the margin in pixels.
		double m = 5, w = system.getWidth() * scale, h = system.getHeight() * scale, top = -system.getRailOffset() * scale;
		// The four corners of the margin-grown rectangle as x, y pairs. Example: width 100, height
		// 40, rail offset 10, scale 1 gives x from -5 to 105 and y from -15 to 35.
		double[] xy = { -m, top - m, w + m, top - m, w + m, top + h + m, -m, top + h + m };
		// The corners are turned about the local origin first and then moved to the scaled
		// position, the same order paintFigure uses.
		Utilities.rotatePoints(xy, system.getRotation(), 0, 0);
		Utilities.translatePoints(xy, system.getX() * scale, system.getY() * scale);
		// The axis-aligned box around the turned corners, written into the inherited bounds.
		Utilities.findBoundsOfPoints(bounds, xy);
		return bounds;
	}

	@Override
	protected void paintFigure(Graphics g) {
		// Translation then rotation, so everything below is drawn in the system's own unrotated
		// frame.
		DrawUtilities.translateGraphics(g, system, scale);
		DrawUtilities.rotateGraphics(g, system.getRotation());
		// One foreground colour serves for the area and for every crane stroke.
		Color color = g.getForegroundColor();
		DrawUtilities.drawRectangle(g, 0, (float) (-system.getRailOffset() * scale), (float) (system.getWidth() * scale),
				(float) (system.getHeight() * scale), color, null, null, null, 0);
		for (EditableStackerCrane crane : system.getEditableCranes()) {
			// Each crane is drawn by the figure's static drawCrane, with the same colour in every
			// colour slot and a solid line style, so the feedback matches the figure's geometry.
			StackerCraneSystemFigure.drawCrane(g, crane, color, color, color, null, EnumLineStyle.SOLID, 1, scale);
		}
	}
}
