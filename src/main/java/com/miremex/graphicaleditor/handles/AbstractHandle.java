/*
 * Base figure for editor handles. Subclasses supply getPosition in scaled view coordinates, and
 * getBounds centres a square of getHandleSize around that point. paint only sets colours through
 * prepareGraphics and then calls paintFigure. The wrong flag switches the outline colour. scale is
 * set from outside and is used by subclasses when they convert model coordinates.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.operations.AbstractHandleOperation;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.ScalableFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

public abstract class AbstractHandle extends Figure implements IHandle, ScalableFigure {
	 
	protected double scale = 1;
	private Point lastPosition;
	
	protected boolean wrong;

	@Override
	public void setScale(double scale) {
		this.scale = scale;
	}
	
	public double getScale() {
		return scale;
	}
	
	@Override
	public Class<? extends AbstractHandleOperation> getOperationClass() {
		return null;
	}
	
	public final boolean containsPoint(int x, int y) {
		return containsPoint(x, y, 0);
	}
	
	/**
	 * Tests against the square that starts at bounds.x and bounds.y as last set by getBounds,
	 * widened by the tolerance. With size 6 and tolerance 2, offsets from -2 through 7 on each
	 * axis count as hits.
	 */
	public boolean containsPoint(int x, int y, int tolerance) {
		int s = getHandleSize();
		if (s <= 0) return false;
		
		int dx = x - bounds.x;
		int dy = y - bounds.y;
		if (dx >= -tolerance && dx < s + tolerance && dy >= -tolerance && dy < s + tolerance) {
			return true;
		}
		return false;
	}
		
	@Override
	public abstract Point getPosition();
	
	@Override
	public Rectangle getBounds() {
		lastPosition = getPosition();
		int s = getHandleSize();	
		int w = s / 2;
		bounds.x = lastPosition.x - w;
		bounds.y = lastPosition.y - w;
		bounds.width = s + 1;
		bounds.height = s + 1;
		return bounds;
	}
	
	protected int getHandleSize() {
		return 6;
	}
	
	protected void prepareGraphics(Graphics g) {
		g.setBackgroundColor(HANDLE_BACKGROUND_COLOR);
		g.setForegroundColor(wrong ? HANDLE_WRONG_COLOR : HANDLE_FOREGROUND_COLOR);
		g.setAntialias(0);
	}
	
	@Override
	public void paint(Graphics graphics) {
		prepareGraphics(graphics);
		paintFigure(graphics);
	}
	
	public void setWrong(boolean set) {
		wrong = set;
	}
	
	public Cursor getDragCursor() {
		return getCursor();
	}
}
