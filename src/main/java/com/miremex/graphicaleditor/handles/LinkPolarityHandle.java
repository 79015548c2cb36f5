/*
 * Shows a small square handle at a link's curve point when the link model has a polarity, and
 * starts LinkEditOperation when dragged. getPosition takes the ends from ConnectionHelper or the
 * link, finds their midpoint and offsets it along the line's normal by the link distance. The
 * scaled integer result is kept in center for getBounds and paintFigure.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.model.EditableLink;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.LinkEditOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

public class LinkPolarityHandle extends AbstractHandle
{

	private EditableLink link;
	// saved values of link routing point coordinates on current scale
	private Point center = new Point( 0, 0 );
	private Point sourcePoint = new Point();
	private Point targetPoint = new Point();


	public LinkPolarityHandle( EditableLink link )
	{
		this.link = link;
	}

	@Override
	public Class<? extends AbstractHandleOperation> getOperationClass()
	{
		return LinkEditOperation.class;
	}

	@Override
	public Cursor getCursor()
	{
		return MireMexCursors.GE_CURVE;
	}

	@Override
	protected void paintFigure( Graphics graphics )
	{
		int halfSize = 3;
		graphics.translate( center.x, center.y );
		// A 6 by 6 square centred on the handle point, filled and then outlined.
		graphics.fillRectangle( -halfSize, - halfSize, 2 * halfSize, 2 * halfSize );
		graphics.drawRectangle( -halfSize, - halfSize, 2 * halfSize, 2 * halfSize );
	}

	@Override
	public Point getPosition()
	{
		if( link.isSourceConnected() )
		{
			ConnectionHelper.findConnectablePoint( link.getModel().getSource(), sourcePoint );
		}
		else
		{
			sourcePoint = link.getSourcePoint();
		}
		if( link.isTargetConnected() )
		{
			ConnectionHelper.findConnectablePoint( link.getModel().getTarget(), targetPoint );
		}
		else
		{
			targetPoint = link.getTargetPoint();
		}
		// Integer midpoint; e.g. ends (0,0) and (5,0) give (2,0).
		center.x = ( sourcePoint.x + targetPoint.x ) / 2;
		center.y = ( sourcePoint.y + targetPoint.y ) / 2;

		// Unlike LinkHandle there is no arc-radius limit, only the magnitude test.
		if( Math.abs( link.getDistance() ) > 1.0 )
		{
			double ba = Math.hypot( sourcePoint.x - targetPoint.x, sourcePoint.y - targetPoint.y );
			// += on an int field truncates the double offset toward zero; source (0,0), target
			// (100,0), distance 20 gives (50,-20).
			center.y += ( link.getDistance()) * (sourcePoint.x - targetPoint.x) / ba;
			center.x += (link.getDistance()) * (targetPoint.y - sourcePoint.y) / ba;
		}
		center.scale( scale );
		return center;
	}

	@Override
	public Rectangle getBounds()
	{
		getPosition();
		int offset = 4;
		bounds.x = (int) Math.ceil( center.x ) - offset;
		bounds.y = (int) Math.ceil( center.y ) - offset;

		bounds.width = 9;
		bounds.height = 9;
		return bounds;
	}

	@Override
	public boolean isVisible()
	{
		// Visible only while the link model's polarity is non-null.
		if( link.getModel().getPolarity() != null )
			return true;
		return false;
	}

	@Override
	public boolean containsPoint( int x, int y, int threshold )
	{
			return super.containsPoint( x, y, threshold );
	}
}
