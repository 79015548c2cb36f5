/*
 * A freeform layer that paints a translucent white fill over whatever part of it is repainted, and
 * that never accepts a mouse hit.
 */
package com.miremex.graphicaleditor.layers;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * A veil over the figures, under the feedbacks and handles: while a tool offers a choice among
 * some elements (their feedbacks drawn above it), everything else shows faded. Hidden unless
 * FigureCanvasViewer.showDimLayer(true); it never takes mouse hits.
 */
public class DimLayer extends FreeformLayer {
	/** Opacity of the white veil (of 255). */
	private static final int DIM_ALPHA = 160;

	@Override
	protected void paintFigure(Graphics graphics) {
		// Only the clip, the area being repainted, is filled, so the layer needs no bounds of its
		// own.
		Rectangle clip = graphics.getClip(new Rectangle());
		// DIM_ALPHA of 255 is applied before the fill, so the figures under the layer show through
		// faded.
		graphics.setAlpha(DIM_ALPHA);
		graphics.setBackgroundColor(ColorConstants.white);
		graphics.fillRectangle(clip);
	}

	@Override
	public boolean containsPoint(int x, int y) {
		// Always false, so the mouse never stops at this layer and reaches the figures below it.
		return false;
	}
}
