/*
 * Edits a side-road element lying along a path segment through three handle kinds. The begin
 * handle moves the start while keeping the end where it was, the end handle changes the length,
 * and the size handle changes the width. setHandle records the starting offset, length and width,
 * which every update measures against and rollback restores. Pointer positions are turned into
 * offsets along the parent segment, and getSign() flips the direction in which those offsets
 * count.
 */
package com.miremex.graphicaleditor.operations.resize;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.markup.road.AbstractEditableSideRoadElement;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.resize.ParkingLotHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.road.AbstractSideRoadMarkup;
import com.miremex.ui.GraphicalEditorMessages;
import com.miremex.ui.PathPositions;

import java.util.Collections;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class ParkingLotResizeOperation extends AbstractHandleOperation
{
	protected Point base = new Point(0, 0);
	protected Dimension initialSize;
	protected Point initialPosition;
	protected double initialOffset;
	protected double initialLength;
	protected double initialWidth;
	protected double[] initialCenter;
	protected PrecisionPoint basePoint = new PrecisionPoint();
	protected PrecisionPoint location = new PrecisionPoint();
	protected ParkingLotHandle.Type type;

	private AbstractEditableSideRoadElement<?> sideRoadElement;
	private String operationLabel;

	public ParkingLotResizeOperation(IEditable editable)
	{
		super();
		this.sideRoadElement = (AbstractEditableSideRoadElement<?>) editable;
		this.operationLabel = GraphicalEditorMessages.resizeOperationName + " " + editable.getModel().getName();
		setValidation(editable instanceof IValidateable);
	}
	
	public ParkingLotResizeOperation(IEditable editable, String name)
	{
		super();
		this.sideRoadElement = (AbstractEditableSideRoadElement<?>) editable;
		this.operationLabel = name;
		setValidation(editable instanceof IValidateable);
	}

	@Override
	public void setHandle(AbstractHandle handle)
	{
		super.setHandle(handle);
		// The handle must be a ParkingLotHandle; its type picks the branch taken in every later
		// update.
		type = ((ParkingLotHandle) handle).getType();

		if (sideRoadElement != null)
		{
			basePoint.setLocation(getStartLocation());
			basePoint.performScale(1.0 / handle.getScale());

			initialLength = sideRoadElement.getLength();
			initialOffset = sideRoadElement.getOffset();
			initialWidth = sideRoadElement.getWidth();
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
		location.setLocation(getLocation());
		location.performScale(1.0 / handle.getScale());

		ISegmentModel segmentModel = (ISegmentModel) ((AbstractSideRoadMarkup) sideRoadElement.getModel()).getParent();
		// Turns the pointer into an offset along the parent segment's path, which all three
		// branches work from.
		double offset = PathPositions.getOffsetOfPoint(segmentModel, location);
		if (type == ParkingLotHandle.Type.begin)
		{
			double d = snapped(offset);
			// Capping the shift at the initial length keeps the length at zero or above, while
			// dragging backwards can still grow it. With sign 1, offset 10 and length 30, a
			// pointer at 15 gives offset 15 and length 25; at 50 the shift caps at 30, giving
			// offset 40 and length 0.
			double dOffset = Math.min(sideRoadElement.getSign() * (d - initialOffset), initialLength);
			double length = initialLength - dOffset;
			sideRoadElement.setOffset(initialOffset + sideRoadElement.getSign() * dOffset);
			sideRoadElement.setLength(length);
		}
		else if (type == ParkingLotHandle.Type.end)
		{
			// A drag before the start gives a negative value, which is floored to zero before
			// snapping.
			double length = sideRoadElement.getSign() * (offset - initialOffset);
			length = snapped(Math.max(0., length));
			sideRoadElement.setLength(length);
		}
		else if (type == ParkingLotHandle.Type.size)
		{
			PrecisionPoint point = new PrecisionPoint();
			// The width is the pointer's distance from the element's point at the same offset, so
			// it follows the sideways drag.
			sideRoadElement.getPointByOffset(point, offset);
			double w = snapped(location.getDistance(point));
			sideRoadElement.setWidth(w);
		}

		if (isValidation())
		{
			if (sideRoadElement instanceof IValidateable)
			{
				IValidateable validateable = (IValidateable) sideRoadElement;
				setValid(validateable.validate(Collections.emptySet()));
			}
		}
	}

	/**
	 * Returns the value unsnapped while ALT is held; the begin branch snaps an offset here, the
	 * other two snap a length or a width.
	 */
	private double snapped(double length)
	{
		if (!isModifier(ALT))
		{
			length = getSnapManager().getSnapped(length);
		}
		return length;
	}

	@Override
	public void rollback()
	{
		sideRoadElement.setOffset(initialOffset);
		sideRoadElement.setLength(initialLength);
		sideRoadElement.setWidth(initialWidth);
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
		String message = "Offset: %.1f, Length: %.1f";
		return String.format(message, sideRoadElement.getOffset(), sideRoadElement.getLength());
	}

}
