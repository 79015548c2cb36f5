/*
 * Resizes a rectangular editable from an edge or corner handle, taking its rotation into account.
 * setHandle reads the handle's bit mask and records the starting size, position and centre delta,
 * plus a base point one size away on the opposite side. updateEditable measures the pointer from
 * that base point in the unrotated frame and derives the width and height. It then recomputes the
 * position from them. rollback restores size and position.
 */
package com.miremex.graphicaleditor.operations.resize;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.Connectable;
import com.miremex.graphicaleditor.editable.ICenterable;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.resize.ResizeHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.ui.GraphicalEditorMessages;
import com.miremex.ui.PointGeometry;

import java.util.Collections;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class ResizeOperation extends AbstractHandleOperation
{

	/**
	 * Scratch buffer reused for the base offset, the local drag vector and the position offset.
	 */
	protected double[] points = { 0, 0, 0, 0 };

	protected Point base = new Point(0, 0);
	protected Dimension initialSize;
	protected Point initialPosition;
	protected double[] initialCenter;
	protected PrecisionPoint basePoint = new PrecisionPoint();
	/**
	 * Bit mask from the handle: 1 horizontal, 2 left, 4 vertical, 8 top.
	 */
	protected int type;

	private IEditable editable;
	private String operationLabel;

	public ResizeOperation(IEditable editable)
	{
		super();
		this.editable = editable;
		this.operationLabel = GraphicalEditorMessages.resizeOperationName + " " + editable.getModel().getName();
		setValidation(editable instanceof IValidateable);
	}
	
	public ResizeOperation(IEditable editable, String name)
	{
		super();
		this.editable = editable;
		this.operationLabel = name;
		setValidation(editable instanceof IValidateable);
	}

	@Override
	public void setHandle(AbstractHandle handle)
	{
		super.setHandle(handle);
		type = ((ResizeHandle) handle).getType();

		if (editable != null)
		{
			initialSize = ((IResizable) editable).getSize();
			initialPosition = ((IPositionable) editable).getPosition();
			initialCenter = ((IResizable) editable).getCenterDelta().clone();

			if ((type & 1) != 0)
			{
				// The base point sits a full size away from the pressed handle: a left handle adds
				// the width, any other horizontal handle subtracts it.
				points[0] = initialSize.preciseWidth() * ((type & 2) > 0 ? 1.0 : -1.0);
			}
			if ((type & 4) != 0)
			{
				points[1] = initialSize.preciseHeight() * ((type & 8) > 0 ? 1.0 : -1.0);
			}
			if (editable instanceof IRotatable)
			{
				// Rotating the offset puts the base point on the opposite side of the rotated
				// shape.
				Utilities.rotatePoints(points, ((IRotatable) editable).getRotation(), 0, 0);
			}
			basePoint.setPreciseX(getStartLocation().preciseX() / handle.getScale() + points[0]);
			basePoint.setPreciseY(getStartLocation().preciseY() / handle.getScale() + points[1]);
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
		double locationX = getLocation().preciseX() / getHandle().getScale();
		double locationY = getLocation().preciseY() / getHandle().getScale();

		float rotation = 0.0f;
		if (editable instanceof IRotatable)
		{
			rotation = ((IRotatable) editable).getRotation();
		}

		// axis-aligned shapes snap the absolute location, rotated ones snap the local offsets
		if (PointGeometry.isZero(rotation % 90.0f))
		{
			if (!isModifier(ALT))
			{
				locationX = getSnapManager().getSnapped(locationX);
				locationY = getSnapManager().getSnapped(locationY);
			}
			points[0] = locationX - basePoint.preciseX();
			points[1] = locationY - basePoint.preciseY();

			Utilities.rotatePoints(points, -rotation, 0, 0);
		}
		else
		{
			points[0] = locationX - basePoint.preciseX();
			points[1] = locationY - basePoint.preciseY();
			Utilities.rotatePoints(points, -rotation, 0, 0);
			if (!isModifier(ALT))
			{
				points[0] = getSnapManager().getSnapped(points[0]);
				points[1] = getSnapManager().getSnapped(points[1]);
			}
		}

		double height = initialSize.preciseHeight();
		double width = initialSize.preciseWidth();

		boolean horizontal = (type & 1) != 0;
		boolean vertical = (type & 4) != 0;

		boolean left = (type & 2) > 0;
		boolean top = (type & 8) > 0;

		// CTRL resizes about the centre, so the change counts twice: with a right handle, a width
		// of 100 and a local offset of 120 from the base, the width is |2·120 − 100| = 140.
		if (isModifier(CTRL))
		{
			double signX = left ? -1 : 1;
			if (horizontal)
			{
				width = Math.abs(2 * signX * points[0] - initialSize.preciseWidth());
			}
			double signY = top ? -1 : 1;
			if (vertical)
			{
				height = Math.abs(2 * signY * points[1] - initialSize.preciseHeight());
			}
		}
		else
		{
			// Without CTRL the size is the absolute offset from the base, so dragging past the
			// base mirrors the shape instead of giving a negative size.
			if (horizontal)
			{
				width = Math.abs(points[0]);
			}
			if (vertical)
			{
				height = Math.abs(points[1]);
			}
		}

		if (isModifier(SHIFT))
		{
			// Corner ratios are compared by cross-multiplying and the larger wins: from 100×50, a
			// drag to 120×80 gives 120·50 < 80·100, so the width becomes 160 to keep 2:1.
			if (horizontal && vertical)
			{
				if (width * initialSize.preciseHeight() < height * initialSize.preciseWidth())
				{
					if (initialSize.preciseHeight() != 0)
					{
						width = height * initialSize.preciseWidth() / initialSize.preciseHeight();
					}
				}
				else
				{
					if (initialSize.preciseWidth() != 0)
					{
						height = width * initialSize.preciseHeight() / initialSize.preciseWidth();
					}
				}
			}
			else if (horizontal)
			{
				height = width * initialSize.preciseHeight() / initialSize.preciseWidth();
			}
			else
			{
				width = height * initialSize.preciseWidth() / initialSize.preciseHeight();
			}
		}
		
		width = Utilities.getRounded(width);
		height = Utilities.getRounded(height);
		IResizable resizable = ((IResizable) editable);
		// SHIFT sets both sides, since the aspect rule also changed the side the handle does not
		// move.
		if (horizontal && vertical || isModifier(SHIFT))
		{
			resizable.setSize(width, height);
		}
		else if (horizontal)
		{
			resizable.setWidth(width);
		}
		else if (vertical)
		{
			resizable.setHeight(height);
		}

		// The size the element now holds is read back, so the position is computed from it.
		width = resizable.getWidth();
		height = resizable.getHeight();

		double[] centerDelta = ((ICenterable) editable).getCenterDelta();

		// factX and factY are zero under CTRL and on the axis the handle does not drag. dx and dy
		// are nonzero only when the drag vector has crossed the base, and then shift the position
		// by a full size to place the mirrored shape.
		double factX = (isModifier(CTRL) || !horizontal && vertical) ? 0 : (left ? -1 : 1);
		double dx = horizontal && !(factX * points[0] > 0) ? factX : 0;
		double factY = (isModifier(CTRL) || horizontal && !vertical) ? 0 : (top ? -1 : 1);
		double dy = vertical && !(factY * points[1] > 0) ? factY : 0;

		// The offset combines the centre delta change, the mirror shift and half the size change
		// on the dragged side: a right handle going from 100 to 140 adds 20 through the last term.
		// It is built unrotated, then rotated back.
		points[0] = initialCenter[0] - centerDelta[0] - width * dx - (initialSize.preciseWidth() - width) * 0.5 * factX;
		points[1] = initialCenter[1] - centerDelta[1] - height * dy - (initialSize.preciseHeight() - height) * 0.5 * factY;
		
		Utilities.rotatePoints(points, rotation, 0, 0);
		
		double newLocationX = initialPosition.preciseX() + points[0];
		double newLocationY = initialPosition.preciseY() + points[1];
		
		newLocationX = Utilities.getRounded(newLocationX);
		newLocationY = Utilities.getRounded(newLocationY);
		
		((IPositionable) editable).setPosition(newLocationX, newLocationY);
		// Reconnects after moving, and validates only while validation is on.
		if (editable instanceof Connectable)
		{
			Connectable connectable = (Connectable) editable;
			connectable.connect(Collections.emptySet());
		}
		if (isValidation() && editable instanceof IValidateable)
		{
			IValidateable validateable = (IValidateable) editable;
			setValid(validateable.validate(Collections.emptySet()));
		}
	}

	@Override
	public void rollback()
	{
		((IResizable) editable).setSize(initialSize);
		((IPositionable) editable).setPosition(initialPosition);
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
		IResizable r = (IResizable) editable;
		return String.format(GraphicalEditorMessages.sizeFormat, r.getWidth(), r.getHeight());
	}

}
