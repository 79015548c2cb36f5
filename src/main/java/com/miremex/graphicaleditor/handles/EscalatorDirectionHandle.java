/*
 * Draws and hit-tests a small triangular arrow beside an escalator that points along its movement
 * direction, and starts EscalatorDirectionOperation when dragged. getPosition works out the
 * arrow's place from the escalator's position in its parent group, rotates that offset by the
 * group's rotation, and stores both the position and the rotation in fields. paintFigure reads
 * those fields rather than recomputing them. getBounds and containsPoint refresh them by calling
 * getPosition first.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.ped.EditableSingleEscalator;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.EscalatorDirectionOperation;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Escalator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorMovementDirection;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;

public class EscalatorDirectionHandle extends AbstractHandle
{
	protected EditableSingleEscalator editable;

	protected PrecisionPoint position = new PrecisionPoint( 0, 0 );
	/**
	 * Triangle in handle-local units with its base from (0,-4) to (0,4) and its tip at (10,0), so
	 * before rotation it points along +x.
	 */
	protected double[] points = {0, - 4, 0, 4, 10, 0};
	protected float rotation = 0;

	/**
	 * Half-size in screen pixels of the square bounds and radius of the circular hit area; it is
	 * not multiplied by scale.
	 */
	private static final double handleRadius = 12;
	private Rectangle clipRect = new Rectangle();


	public EscalatorDirectionHandle( EditableSingleEscalator editable )
	{
		this.editable = editable;
	}

	@Override
	public Point getPosition()
	{
		Escalator element = editable.getOrigin();
		EscalatorGroup parentGroup = (EscalatorGroup) element.getParent();

		PrecisionPoint pp = new PrecisionPoint( 0, 0 );
		// The offset is then moved to the middle of the escalator's run (lower landing plus half
		// the length), pushed 10 units forward or back by the direction sign, and centred across
		// the group width; e.g. landing 20, length 40, sign +1 gives x offset 50.
		Utilities.getEscalatorPosition( pp, element );

		// group local coordinates
		pp.translate(
				parentGroup.getLowerLandingLength() + parentGroup.getLength() / 2 + 10 * Utilities.getDirectionSign( editable.getModel() ),
				parentGroup.getWidth() / 2 );

		double groupx = parentGroup.getX();
		double groupy = parentGroup.getY();
		rotation = parentGroup.getRotation();
		// The offset is rotated about the group origin before the group's position is added, so
		// the arrow follows a rotated group; the rotation is also kept for paintFigure.
		PointGeometry.rotatePoint( pp, rotation );

		// position stays in model units; each caller multiplies by scale itself.
		position.setPreciseLocation( groupx, groupy );
		position.translate( pp );

		return position;
	}

	private float getDirectionAngle()
	{
		// UP keeps the triangle's +x tip; any other direction turns it by 180 degrees.
		return editable.getModel().getMovementDirection() == EscalatorMovementDirection.UP ? 0 : 180;
	}


	@Override
	public Class<? extends AbstractHandleOperation> getOperationClass()
	{
		return EscalatorDirectionOperation.class;
	}

	@Override
	public Cursor getCursor()
	{
		return MireMexCursors.GE_ROTATION;
	}

	@Override
	protected void paintFigure( Graphics graphics )
	{
		// The clip is widened by 1000 on each side so drawing outside the handle's small bounds is
		// not cut off.
		graphics.getClip( clipRect );
		clipRect.expand( 1000, 1000 );
		graphics.setClip( clipRect );

		graphics.setAntialias( SWT.ON );

		graphics.translate( (float) ( position.preciseX() * scale ), (float) ( position.preciseY() * scale ) );

		graphics.setLineStyle( SWT.LINE_SOLID );
		// Total angle is the group rotation plus the direction flip; e.g. a group at 90 with a
		// non-UP direction gives 270.
		graphics.rotate( rotation + getDirectionAngle() );

		PrecisionPointList p = new PrecisionPointList( points );
		graphics.fillPolygon( p );
		graphics.drawPolygon( p );
	}

	@Override
	public Rectangle getBounds()
	{
		int radius = (int) handleRadius;

		getPosition();
		// Builds a 24 by 24 box centred on the scaled position, using the integer coordinates of
		// position.
		bounds.x = (int) ( position.x * scale - handleRadius );
		bounds.y = (int) ( position.y * scale - handleRadius );
		bounds.width = radius * 2;
		bounds.height = radius * 2;

		return bounds;
	}

	@Override
	public boolean containsPoint( int x, int y, int threshold )
	{
		// Refreshes position; the hit area is then a circle of radius handleRadius plus threshold
		// around the scaled precise position.
		getBounds();
		double distance = Math.hypot( x - position.preciseX() * scale, y - position.preciseY() * scale );
		if( distance < handleRadius + threshold )
			return true;
		return false;
	}


}
