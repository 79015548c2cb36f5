/*
 * Draws a ruler for a scale element: a line of the scaled width with tick marks at both ends, and
 * the ruler unit length as a label past its right end. While operationClass is set, it also draws
 * the pixels-per-meter text on a white background. getBounds measures the same two texts with a
 * temporary GC, sizes a box around the ruler and its labels, and rotates that box's corners with
 * the element.
 */
package com.miremex.graphicaleditor.feedbacks.markup;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.EditableScale;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.figures.markup.ScaleFigure;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.util.ScaleUtilities;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class ScaleFeedback extends AbstractFeedback {
	
	private EditableScale editable;

	public ScaleFeedback(EditableScale editable) {
		this.editable = editable;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		double length = ScaleUtilities.getRulerUnitLength(editable.getModel(), (Scale) editable.getOrigin());
		String pixelsPerMeter = Utilities.getPixelsPerMeterText(editable.getModel(), (Scale) editable.getOrigin());
		// Order matters: move to the scaled position, rotate about it, then shift down half the
		// scaled height so the ruler runs through the element's vertical middle. Everything after
		// uses these local coordinates.
		graphics.translate((float)(editable.getX() * scale), (float)(editable.getY() * scale));
		graphics.rotate(editable.getRotation());
		graphics.translate(0, (float)(editable.getHeight() * scale / 2));
		double width = editable.getWidth() * scale;
		graphics.drawLine(0, 0, (int)width, 0);
		graphics.drawLine(0, -8, 0, 8);
		graphics.drawLine((int)width, -8, (int)width, 8);
		// The GC exists only to measure text and must be disposed at the end of the method.
		GC gc = new GC(Display.getCurrent());
		int charWidth = gc.getFontMetrics().getAverageCharWidth();
		// The label starts one average character width past the right end of the ruler.
		graphics.drawText(Utilities.formatDoulbe(length), (int)(width+charWidth), ScaleFigure.LABEL_POSITION_Y);
		if(operationClass != null) {
			// The pixels-per-meter text sits at a fixed local offset (10,5), below the ruler line,
			// over a white rectangle of its exact extent.
			int x = 10;
			int y = 5;
			Point extent = gc.textExtent(pixelsPerMeter);
			graphics.setBackgroundColor(ColorConstants.white);
			graphics.fillRectangle(x, y, extent.x, extent.y);
			graphics.drawText(pixelsPerMeter, x, y);
		}
		gc.dispose();
	}

	@Override
	public Rectangle getBounds() {
		double length = ScaleUtilities.getRulerUnitLength(editable.getModel(), (Scale) editable.getOrigin());
		String pixelsPerMeter = Utilities.getPixelsPerMeterText(editable.getModel(), (Scale) editable.getOrigin());
		GC gc = new GC(Display.getCurrent());
		Point extentLength = gc.textExtent(Utilities.formatDoulbe(length));
		Point extentPerMeter = gc.textExtent(pixelsPerMeter);
		gc.dispose();
		// d is padding, t is the horizontal room for the length label, and ty is the vertical
		// half-extent set by the label offset. maxX takes the wider of the ruler and the per-meter
		// text plus 10. Example at scale 1: x 0, width 100, text 60 wide, length text 30 gives
		// maxX = 100 + 30 + CHAR_WIDTH + 10.
		double d = 10;
		double t = extentLength.x + ScaleFigure.CHAR_WIDTH + d;
		double ty = Math.abs(ScaleFigure.LABEL_POSITION_Y) + d;
		double minX = editable.getX() * scale - d;
		double maxX = editable.getX() * scale + Math.max(editable.getWidth() * scale, extentPerMeter.x+10) + t;
		double minY = editable.getY() * scale - ty;
		double maxY = editable.getY() * scale + ty;
		double[] points = new double[]{
				minX, minY,
				maxX, minY,
				maxX, maxY,
				minX, maxY
		};
		// Corners rotate about the scaled position, the same pivot paintFigure rotates about, and
		// the axis-aligned box around them becomes the bounds.
		Utilities.rotatePoints(points, editable.getRotation(), editable.getX() * scale, editable.getY() * scale);
		Utilities.findBoundsOfPoints(preciseBounds, points);
		bounds.setBounds(preciseBounds);
		return bounds;
	}
	
}
