/*
 * Changes a point node's radius by dragging a handle. The pointer's distance from the node centre,
 * snapped unless ALT is held, is capped by getMaxRadius, rounded and stored as the radius.
 * setHandle must run before update, since it records the starting radius and the centre that every
 * update and rollback use. The coordinates message shows the current radius twice in the size
 * format.
 */
package com.miremex.graphicaleditor.operations.resize;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.markup.EditablePointNode;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.ui.GraphicalEditorMessages;
import com.miremex.ui.PointGeometry;

import java.util.Collection;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public class IntersectionResizeOperation extends AbstractHandleOperation
{
	private EditablePointNode pointNode;
	protected PrecisionPoint basePoint = new PrecisionPoint();
	protected PrecisionPoint point = new PrecisionPoint();
	protected double initialSize;

	private String operationLabel;

	public IntersectionResizeOperation(EditablePointNode pointNode)
	{
		super();
		this.pointNode = pointNode;
		operationLabel = GraphicalEditorMessages.resizeOperationName + " " + pointNode.getModel().getName();
		setValidation(pointNode instanceof IValidateable);
	}
	
	/**
	 * The radius is limited by the distance from the base point to the nearest
	 * inner point of each connected polyline.
	 */
	public double getMaxRadius()
	{
		// Starts unbounded, so a node whose origin has no polyline connections puts no cap on the
		// dragged distance.
		double dist = Double.MAX_VALUE;
		PrecisionPoint point = new PrecisionPoint();
		PrecisionPoint pPoint = new PrecisionPoint();
		for (IConnection connection : (Collection<IConnection>) (Collection) pointNode.getOrigin().getIncomingConnections()) 
		{
			if (connection instanceof IPolylineModel)
			{
				IPolylineModel model = (IPolylineModel) connection;
				int i = model.getPointList().size() - 6;
				// Polyline points are held relative to the connection's location, so each point is
				// shifted by that location before it is measured against the absolute base point.
				PointGeometry.getLocation((AbstractGraphicalElement) model, point);
				model.getPointList().getPoint(pPoint, i);
				pPoint.translate(point);
				dist = Math.min(dist, basePoint.getDistance(pPoint));
			}
		}
		for (IConnection connection : (Collection<IConnection>) (Collection) pointNode.getOrigin().getOutgoingConnections()) 
		{
			if (connection instanceof IPolylineModel)
			{
				IPolylineModel model = (IPolylineModel) connection;
				int i = 3;
				PointGeometry.getLocation((AbstractGraphicalElement) model, point);
				model.getPointList().getPoint(pPoint, i);
				pPoint.translate(point);
				dist = Math.min(dist, basePoint.getDistance(pPoint));
			}
		}
		return dist;
	}

	@Override
	public void setHandle(AbstractHandle handle)
	{
		super.setHandle(handle);
		if (pointNode != null)
		{
			initialSize = pointNode.getRadius();
			// The centre is captured once, in model coordinates; every later drag is measured
			// against it.
			basePoint.setPreciseLocation(pointNode.getX(), pointNode.getY());
		}
	}

	@Override
	public void update()
	{
		updateEditable();
		super.update();
	}

	protected void updateEditable()
	{
		point.setLocation(getLocation());
		// Dividing out the handle's zoom puts the pointer in model units, like the base point.
		point.performScale(1.0 / handle.getScale());
		
		// When the pointer is both left of and above the centre, taking the maxima moves it onto
		// the centre itself, so the raw distance becomes zero; other quadrants keep the true
		// distance.
		if (point.preciseX() < basePoint.preciseX() && point.preciseY() < basePoint.preciseY())
		{
			point.setPreciseX(Math.max(point.preciseX(), basePoint.preciseX()));
			point.setPreciseY(Math.max(point.preciseY(), basePoint.preciseY()));
		}
		double distance = point.getDistance(basePoint);
		if (!isModifier(ALT))
		{
			distance = getSnapManager().getSnapped(distance);
		}
		
		// The cap comes after snapping, so snapping can never push past it: a drag of 37 snapped
		// to 40 with a cap of 35 stores 35 before rounding.
		distance = Math.min(getMaxRadius(), distance);
		distance = Utilities.getRounded(distance);
		pointNode.setRadius(distance);
	}

	@Override
	public void rollback()
	{
		pointNode.setRadius(initialSize);
	}

	@Override
	public String getOperationString()
	{
		return operationLabel;
	}

	@Override
	public String getStatusMessage()
	{
		return GraphicalEditorMessages.resizeStatusMessage;
	}

	@Override
	public String getCoordinatesMessage()
	{
		return String.format(GraphicalEditorMessages.sizeFormat, pointNode.getRadius(), pointNode.getRadius());
	}

}
