/*
 * Sets a link's height from a drag on its handle. The constructor fixes the source and target
 * points, using connectable points for connected ends and the link's stored points otherwise. Each
 * update rotates and shifts the source, target and unscaled pointer so the link lies on the x
 * axis, centred at the origin. It then derives a height from the end on the pointer's side and
 * writes it, rounded, to the model.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.EditableLink;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.ui.GraphicalEditorMessages;

import org.eclipse.draw2d.geometry.Point;

public class LinkEditOperation extends AbstractHandleOperation
{
	private Point location = new Point();
	private EditableLink link;
	private Point sourcePoint = new Point();
	private Point targetPoint = new Point();
	/**
	 * This buffer holds three x,y pairs: source, target and pointer. Every update refills it.
	 */
	double[] points = new double[6];

	public LinkEditOperation(EditableLink link)
	{
		this.link = link;
	
		if (link.isSourceConnected())
		{
			ConnectionHelper.findConnectablePoint(link.getModel().getSource(), sourcePoint);
		}
		else
		{
			sourcePoint = link.getSourcePoint();
		}
		
		if (link.isTargetConnected())
		{
			ConnectionHelper.findConnectablePoint(link.getModel().getTarget(), targetPoint);
		}
		else
		{
			targetPoint = link.getTargetPoint();
		}
	}

	public String getStatusMessage()
	{
		return GraphicalEditorMessages.LINK_EDIT_STATUS;
	}

	public String getCoordinatesMessage()
	{
		return "";
	}

	public void setStartLocation(Point location)
	{
		super.setStartLocation(location);
	}

	public void setLocation(Point location)
	{
		// A copy of the raw pointer is kept, and update divides it by the handle scale itself.
		this.location.setLocation(location);
		super.setLocation(location);
	}

	public void update()
	{
		points[0] = sourcePoint.x;
		points[1] = sourcePoint.y;
		points[2] = targetPoint.x;
		points[3] = targetPoint.y;
		points[4] = location.x / getHandle().getScale();
		points[5] = location.y / getHandle().getScale();
		float alpha = (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
		Utilities.rotatePoints(points, -alpha, points[0], points[1]);
		// After the rotation both ends share one y, so this places them at (-L/2,0) and (L/2,0); a
		// link of length 10 ends at -5 and 5.
		Utilities.translatePoints(points, -(points[0] + points[2]) / 2, -points[1]);
		double xCenter, yCenter, alpha2;
		// A pointer left of the link centre is paired with the source end, otherwise with the
		// target end. The midpoint of that pair and the pointer's angle from that end feed d2 and
		// d.
		if (points[4] < 0)
		{
			xCenter = (points[0] + points[4]) / 2;
			yCenter = (points[1] + points[5]) / 2;
			alpha2 = Math.atan2(points[4] - points[0], -points[5] + points[1]);
		}
		else
		{
			xCenter = (points[2] + points[4]) / 2;
			yCenter = (points[3] + points[5]) / 2;
			alpha2 = Math.atan2(points[4] - points[2], -points[5] + points[3]);
		}
		double d2 = xCenter * Math.tan(alpha2) - yCenter;
		double d = Math.hypot(points[0], points[1] - d2);
		// A d above 1000 stores height 0. Otherwise the height is d2 minus d, signed by the side
		// of the axis the midpoint lies on.
		if (d > 1000)
		{
			link.getModel().setHeight(0);
		}
		else
		{
			double height = d2 - d * Math.signum(yCenter);
			link.getModel().setHeight(Utilities.getRounded(height));
		}
	}

	public String getOperationString()
	{
		return GraphicalEditorMessages.LINK_EDIT;
	}

}
