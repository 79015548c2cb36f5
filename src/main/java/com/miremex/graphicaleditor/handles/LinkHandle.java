/*
 * Shows a diamond handle at the curve point of a link and starts LinkEditOperation when dragged.
 * getPosition takes each end from ConnectionHelper when that end is connected, or from the link
 * otherwise, finds their midpoint, and when the link distance exceeds 1 in magnitude pushes the
 * midpoint sideways by that distance along the normal of the source-target line. The scaled result
 * is kept in midPoint, which getBounds and paintFigure read.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.model.EditableLink;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.LinkEditOperation;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

public class LinkHandle extends AbstractHandle
{

	private EditableLink link;
	// saved values of link routing point coordinates on current scale
	private PrecisionPoint midPoint = new PrecisionPoint( 0, 0 );
	private Point sourcePoint = new Point();
	private Point targetPoint = new Point();


	public LinkHandle( EditableLink link )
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
		int halfRadius = 3;
		graphics.translate( midPoint.x, midPoint.y );
		graphics.rotate( 45 );
		// A 6 by 6 square rotated 45 degrees about the handle point fills a diamond.
		graphics.fillRectangle( -halfRadius, -halfRadius, 2 * halfRadius, 2 * halfRadius );
		graphics.rotate( -45 );
		graphics.setForegroundColor( ColorConstants.blue );
		// The outline is drawn one pixel larger in blue as four straight segments tracing the
		// diamond without rotation.
		halfRadius++;
		graphics.drawLine( 0, -halfRadius, halfRadius, 0 );
		graphics.drawLine( halfRadius, 0, 0, halfRadius );
		graphics.drawLine( 0, halfRadius, -halfRadius, 0 );
		graphics.drawLine( -halfRadius, 0, 0, -halfRadius );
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
		// Integer division truncates: source (0,0) and target (5,0) give (2,0).
		midPoint.setLocation( ( sourcePoint.x + targetPoint.x ) / 2, ( sourcePoint.y + targetPoint.y ) / 2 );

		if( Math.abs( link.getDistance() ) > 1.0 )
		{
			double ab = Math.hypot( midPoint.x - sourcePoint.x, midPoint.y - sourcePoint.y );
			// ab/geta equals (ab²+d²)/(2|d|), the radius of the arc through both ends and the
			// offset point; the offset is applied only when that radius is under 1000. E.g. ab 50,
			// d 10 gives about 130; ab 5000, d 2 gives millions, so no offset.
			double geta = Math.abs( Math.sin( 2.0 * Math.atan2( Math.abs( link.getDistance() ), ab ) ) );
			if( ab / geta < 1000.0 )
			{
				double ba = Math.hypot( sourcePoint.x - targetPoint.x, sourcePoint.y - targetPoint.y );
				// Offset along the unit normal (dy,-dx)/length; source (0,0), target (100,0),
				// distance 20 gives (50,-20).
				double x = midPoint.x + link.getDistance() * (targetPoint.y - sourcePoint.y) / ba;
				double y = midPoint.y + link.getDistance() * (sourcePoint.x - targetPoint.x) / ba;
				midPoint.setLocation( (int)x, (int)y );
			}
		}
		// Scaling comes last, so the distance and the arc limit are in model units.
		midPoint.scale( scale );
		return midPoint;
	}

	@Override
	public Rectangle getBounds()
	{
		getPosition();
		int offset = 4;
		// 9 by 9 box starting 4 pixels left and above the rounded-up handle point.
		bounds.x = (int) Math.ceil( midPoint.x ) - offset;
		bounds.y = (int) Math.ceil( midPoint.y ) - offset;

		bounds.width = 9;
		bounds.height = 9;
		return bounds;
	}

	@Override
	public boolean containsPoint( int x, int y, int threshold )
	{
			return super.containsPoint( x, y, threshold );
	}
}
