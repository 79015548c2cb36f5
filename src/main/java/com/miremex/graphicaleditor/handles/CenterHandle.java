/*
 * Marks an editable's centre, which is its position plus the centre delta from ICenterable, with a
 * circled cross, and starts a move operation when dragged. getBounds refreshes centerPoint before
 * sizing the box. paintFigure draws from bounds and centerPoint as they were last set.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.ICenterable;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

public class CenterHandle extends AbstractHandle {

	private IEditable editable;
	private Point centerPoint = new Point(0, 0); 
	
	public CenterHandle(IEditable editable) {
		this.editable = editable;
	}
	
	@Override
	public Class<? extends AbstractHandleOperation> getOperationClass() {
		return MoveOperation.class;
	}
	
	@Override
	public Cursor getCursor() {
		return MireMexCursors.GE_MOVE;
	}
	
	@Override
	protected void paintFigure(Graphics g) {
		// The fill is inset by one pixel and the outline is drawn at width minus one, which keeps
		// both inside the 7-pixel bounds.
		g.fillOval(bounds.x + 1, bounds.y + 1, bounds.width - 2, bounds.height - 2);		
		g.drawLine(centerPoint.x - 1, centerPoint.y - 1, centerPoint.x + 1, centerPoint.y + 1);
		g.drawLine(centerPoint.x + 1, centerPoint.y - 1, centerPoint.x - 1, centerPoint.y + 1);
		g.drawOval(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
	}

	@Override
	public Point getPosition() {
		IPositionable p = (IPositionable) editable;
		double[] delta = ((ICenterable) editable).getCenterDelta();
		centerPoint.x = (int)((p.getX() + delta[0]) * scale);
		centerPoint.y = (int)((p.getY() + delta[1]) * scale);
		return centerPoint;
	} 
	
	@Override
	public Rectangle getBounds() {
		getPosition();
		// A half-size of 3 gives a 7 by 7 box running from centre minus 3 to centre plus 3, so the
		// cross at the centre sits on its middle pixel.
		final int d = 3;
		bounds.x = (int) Math.ceil(centerPoint.x) - d;
		bounds.y = (int) Math.ceil(centerPoint.y) - d;
		bounds.width = 2 * d + 1;
		bounds.height = 2 * d + 1;
		return bounds;
	}
}
