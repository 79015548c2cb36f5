/*
 * Draws a rotation grip, a dashed line from the editable's scaled centre to a small circle 19
 * pixels away in the direction of the editable's rotation, and starts RotateOperation when
 * dragged. getPosition rotates the vector (0,-19) by that rotation into offset, which paintFigure
 * and containsPoint reuse, so they depend on an earlier getPosition; containsPoint ensures this
 * through getBounds. The editable must implement IPositionable and IRotatable.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.RotateOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;

public class RotateHandle extends AbstractHandle
{
	private IEditable editable;
	private Rectangle clipRect = new Rectangle();
	private Point handlePosition = new Point( 0, 0 );
	/**
	 * Offset in screen pixels, so the grip stays 19 pixels from the centre at any zoom.
	 */
	private double[] offset = { 0, 0 };
	/**
	 * Used both as the grip's distance from the centre and as the half-size of the bounds box.
	 */
	private static final int handleRadius = 19;
	private static final int[] dashPattern = { 1, 4 };


	public RotateHandle( IEditable editable )
	{
		this.editable = editable;
	}

	@Override
	public Class<? extends AbstractHandleOperation> getOperationClass()
	{
		return RotateOperation.class;
	}

	@Override
	public Cursor getCursor()
	{
		return MireMexCursors.GE_ROTATION;
	}

	@Override
	protected void paintFigure( Graphics graphics )
	{
		// The clip is widened by 1000 so the dashed line from the centre is not cut to the small
		// box around the grip.
		graphics.getClip( clipRect );
		clipRect.expand( 1000, 1000 );
		graphics.setClip( clipRect );

		graphics.setAntialias( SWT.ON );

		// move to shape center
		graphics.translate(
				Utilities.getScaled( ( (IPositionable) editable ).getX(), scale ),
				Utilities.getScaled( ( (IPositionable) editable ).getY(), scale ) );

		graphics.setLineStyle( SWT.LINE_CUSTOM );
		graphics.setLineDash( dashPattern );

		int x = (int) offset[0];
		int y = (int) offset[1];
		graphics.drawLine( 0, 0, x, y  );

		// Moving back 3 centres the 6 by 6 circle on the line end; the filled 5 by 5 circle sits
		// one pixel inside it.
		x = x - 3;
		y = y - 3;

		graphics.setAntialias( SWT.OFF );
		graphics.fillOval( x + 1, y + 1, 5, 5 ); // circle center
		graphics.setLineStyle( SWT.LINE_SOLID );
		graphics.drawOval( x, y, 6, 6 ); // handle circle
	}

	@Override
	public Point getPosition()
	{
		offset[0] = 0;
		// At rotation 0 the grip sits straight above the centre, as y grows downward.
		offset[1] = -handleRadius;
		Utilities.rotatePoints( offset, ( (IRotatable) editable ).getRotation(), 0, 0 );

		handlePosition.x = Utilities.getScaled( ( (IPositionable) editable ).getX(), scale ) + (int) offset[0];
		handlePosition.y = Utilities.getScaled( ( (IPositionable) editable ).getY(), scale ) + (int) offset[1];

		return handlePosition;
	}

	@Override
	public Rectangle getBounds()
	{
		getPosition();
		bounds.x = handlePosition.x - handleRadius;
		bounds.y = handlePosition.y - handleRadius;
		bounds.width = 2 * handleRadius;
		bounds.height = 2 * handleRadius;

		return bounds;
	}

	@Override
	public boolean containsPoint( int x, int y, int threshold )
	{
		getBounds();
		double distance = Math.hypot( x - ( Utilities.getScaled( ( (IPositionable) editable ).getX(), scale ) + (int) offset[0] ), y
				- ( Utilities.getScaled( ( (IPositionable) editable ).getY(), scale ) + (int) offset[1] ) );
		// The hit radius is only 3 plus threshold, much smaller than the 19 pixel half-size of the
		// bounds.
		if( distance < 3 + threshold )
			return true;
		return false;
	}
}
