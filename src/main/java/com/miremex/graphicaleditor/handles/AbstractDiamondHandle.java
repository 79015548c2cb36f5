/*
 * Draws a handle as a diamond around the point that subclasses compute into position, and sizes
 * its bounds and hit area to fit that diamond. getBounds calls getPosition first, so position is
 * fresh before the bounds are set. paintFigure and containsPoint then use position and bounds as
 * they were last computed.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

public abstract class AbstractDiamondHandle extends AbstractHandle {

	protected PrecisionPoint position = new PrecisionPoint();
	
	@Override
	protected void paintFigure(Graphics g) {
		
		int s = getHandleSize();	
		int w = s / 2;
		
		g.translate(position.x, position.y);
		g.rotate(45.0f);
		g.fillRectangle(-w, -w, s, s);
		g.rotate(-45.0f);
		g.setForegroundColor(ColorConstants.blue);
		w++;
		g.drawLine(0, -w, w, 0);
		g.drawLine(w, 0, 0, w);
		g.drawLine(0, w, -w, 0);
		g.drawLine(-w, 0, 0, -w);
	}
	
	@Override
	public Rectangle getBounds() {
		getPosition();
		int s = getHandleSize();	
		int w = s / 2;
		// Bounds reach one pixel past the outline, which is drawn at half size plus one. With size
		// 6, w is 3, so the box starts 4 left of the rounded-up x and is 9 wide.
		bounds.x = (int) Math.ceil(position.x) - (w + 1);
		bounds.y = (int) Math.ceil(position.y) - (w + 1);
		bounds.width = s + 3;
		bounds.height = s + 3;
		return bounds;
	}
	
	/**
	 * The hit area is the bounds as last computed, so the whole diamond counts, widened by the
	 * tolerance on every side.
	 */
	@Override
	public boolean containsPoint(int x, int y, int tolerance) {
		return getHandleSize() > 0 && bounds.getExpanded(tolerance, tolerance).contains(x, y);
	}
	
	@Override
	public Cursor getCursor() {
		return MireMexCursors.GE_HANDLE;
	}
}
