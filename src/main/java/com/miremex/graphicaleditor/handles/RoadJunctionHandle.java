/*
 * Draws one lane end of a road as a small four-sided handle and starts LaneConnectOperation when
 * dragged; roadEnd, index and rightLane identify the lane and are exposed by getters. getPosition
 * finds the lane centre (forward lanes when rightLane, backward otherwise), moves it into the
 * owner's frame, scales it, and rebuilds outline as a strip the lane's width minus 3 pixels and 6
 * pixels deep along the road direction. getBounds and containsPoint use outline; containsPoint
 * does not recompute it, so it reflects the last getPosition call.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.LaneConnectOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.objectmodel.support.RoadEnd;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Path;

public class RoadJunctionHandle extends AbstractHandle
{

	private IEditable owner;
	private  PrecisionPoint position = new PrecisionPoint( 0, 0 );
	private boolean rightLane;
	private RoadEnd roadEnd;
	private int index;
	/**
	 * Screen-space corners stored in the order p1, p2, p4, p3 so the polygon goes round the strip
	 * without crossing itself.
	 */
	private PointList outline = new PrecisionPointList();
	private boolean active = true;

	public RoadJunctionHandle( IEditable owner , RoadEnd roadEnd, int index, boolean rightLane )
	{
		this.owner = owner;
		this.roadEnd = roadEnd;
		this.index = index;
		this.rightLane = rightLane;
	}


	@Override
	public Class<? extends AbstractHandleOperation> getOperationClass()
	{
		return LaneConnectOperation.class;
	}

	@Override
	public Cursor getCursor()
	{
		return MireMexCursors.GE_HANDLE;
	}

	@Override
	protected void paintFigure( Graphics graphics )
	{
		Path p = new Path( null );
		PrecisionPoint pp = new PrecisionPoint(); 		// helper point
		for( int i = 0; i < outline.size(); i++ )
		{
			outline.getPoint( pp, i );
			if( i == 0 )
			{
				DrawUtilities.pathMoveTo( p, pp );
			}
			else
			{
				DrawUtilities.pathLineTo( p, pp );
			}
		}
		p.close();

		// Active handles draw opaque with a 110 overlay; inactive ones fade to 100 and 50.
		int alpha = active ? 255 : 100;
		int fillAlpha = active ? 110 : 50;

		graphics.setAlpha( alpha );
		graphics.fillPath( p );
		// Only forward-lane handles get the lighter overlay, which tells the two lane directions
		// apart.
		if( rightLane )
		{
			// draw lighter shape over darker one
			graphics.setAlpha( fillAlpha );
			graphics.setBackgroundColor( HANDLE_FOREGROUND_COLOR );
			graphics.fillPath( p );
		}
		graphics.setAlpha( alpha );
		graphics.drawPath( p );
		// The SWT Path holds a native resource and is disposed after each paint.
		p.dispose();
	}

	@Override
	public Point getPosition()
	{
		if(rightLane)
		{
			position.setPreciseLocation( this.roadEnd.getForwardLaneCenter( this.index ) );
		}
		else
		{
			position.setPreciseLocation( this.roadEnd.getBacwardLaneCenter( this.index ) );
		}
		// The owner must implement IPositionable; the lane centre is relative to its x and y.
		IPositionable pos = (IPositionable) owner;
		position.translate( pos.getX() , pos.getY() );
		position.performScale( scale );

		double arrowLength = 6;
		// Lane width in screen pixels, narrowed by 3 pixels.
		double laneWidth = RoadUtilities.getLaneWidth( (AbstractModelElement) this.roadEnd.getElement() ) * scale - 3;

		Vector dir = this.roadEnd.getDirection();
		Vector normal = dir.getOrthogonalComplement();

		// p1 and p2 sit half the strip width either side of the lane centre.
		PrecisionPoint p1 = PointGeometry.translateAlong( new PrecisionPoint( position ), normal, -laneWidth / 2 );
		PrecisionPoint p2 = PointGeometry.translateAlong( new PrecisionPoint( position ), normal, laneWidth / 2 );

		// shift both points back along the road direction
		PointGeometry.translateAlong( p1, dir, -arrowLength + 1 );
		// Both move back 5 units, and p3, p4 lie 6 ahead of them, so the strip runs from 5 behind
		// the centre to 1 in front.
		PointGeometry.translateAlong( p2, dir, -arrowLength + 1 );

		PrecisionPoint p3 = PointGeometry.translateAlong( new PrecisionPoint( p1 ), dir, arrowLength );
		PrecisionPoint p4 = PointGeometry.translateAlong( new PrecisionPoint( p2 ), dir, arrowLength );

		outline.removeAllPoints();

		outline.addPoint( p1 );
		outline.addPoint( p2 );
		outline.addPoint( p4 );
		outline.addPoint( p3 );

		return position;
	}

	@Override
	public Rectangle getBounds()
	{
		getPosition();

		Utilities.findBoundsOfPoints( bounds, outline );
		// The 2 pixel margin matches the extra 2 pixels of tolerance in containsPoint.
		bounds.expand( 2, 2 );
	    return bounds;
	}

	@Override
	public boolean containsPoint( int x, int y, int threshold )
	{
		// Hits on an edge within threshold plus 2 pixels or anywhere inside the strip.
		return outline.polylineContainsPoint( x, y, threshold + 2) || outline.polygonContainsPoint( x, y );
	}

	public RoadEnd getRoadEnd()
	{
		return roadEnd;
	}

	public int getIndex()
	{
		return index;
	}

	public boolean isRightLane()
	{
		return rightLane;
	}

	/**
	 * In the shown code this changes only the alpha used when painting.
	 */
	public void setActive( boolean active )
	{
		this.active = active;
	}
}
