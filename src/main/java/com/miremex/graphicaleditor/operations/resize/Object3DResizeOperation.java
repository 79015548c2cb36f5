/*
 * Scales a 3D object uniformly by dragging a handle. setHandle records the object's scaled bounds
 * once. Each update moves the pointer into the object's unrotated frame and turns it into a ratio
 * against the far corner of those bounds. It then multiplies the origin's scale by that ratio,
 * rounds the result and writes it to the model, then reconnects and optionally revalidates.
 * rollback writes the origin's scale back.
 */
package com.miremex.graphicaleditor.operations.resize;

import com.miremex.graphicaleditor.editable.Connectable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.presentation3d.EditableObject3D;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.ui.GraphicalEditorMessages;
import com.miremex.ui.PointGeometry;

import java.util.Collections;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class Object3DResizeOperation extends AbstractHandleOperation
{
	protected PrecisionPoint basePoint = new PrecisionPoint(0, 0);
	private EditableObject3D editableObject;
	private PrecisionRectangle bounds = new PrecisionRectangle();

	public Object3DResizeOperation(EditableObject3D editableObject)
	{
		super();
		this.editableObject = editableObject;
		operationString = GraphicalEditorMessages.resizeOperationName + " " + editableObject.getModel().getName();
		setValidation(editableObject instanceof IValidateable);
	}

	@Override
	public void setHandle(AbstractHandle handle)
	{
		super.setHandle(handle);
		if (editableObject != null)
		{
			PointGeometry.getLocation(editableObject.getModel(), basePoint);
			// Captured once, so each update compares against the size before the drag, not a size
			// changed by the previous update.
			editableObject.getScaledBounds(bounds);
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
		PrecisionPoint location = new PrecisionPoint(getLocation());
		location.performScale(1.0 / getHandle().getScale());
		// Subtracting the position and undoing the rotation aligns the pointer with the object's
		// own axes.
		location.translate(-editableObject.getX(), -editableObject.getY());
		
		PointGeometry.rotate(location, -editableObject.getRotation());

		if (!isModifier(ALT))
		{
			getSnapManager().snap(location);
		}
		double width = bounds.preciseWidth();
		double height = bounds.preciseHeight();
		double x2 = bounds.preciseX() + width;
		double y2 = bounds.preciseY() + height;
		Dimension delta = getDelta();
		double dx = delta.preciseWidth();
		double dy = delta.preciseHeight();
		double scale = 1;
		double px = location.preciseX();
		double py = location.preciseY();
		// The axis on which the pointer lies further out picks the ratio: with a far corner x of
		// 100 and a local pointer at (150, 40), the ratio is 1.5. A zero corner coordinate keeps
		// the ratio at 1 rather than dividing by it.
		if (Math.abs(px) > Math.abs(py))
		{
			if (PointGeometry.isZero(x2))
			{
				scale = 1;
			}
			else
			{
				scale = location.preciseX() / x2;
			}
		}
		else
		{
			if (PointGeometry.isZero(y2))
			{
				scale = 1;
			}
			else
			{
				scale = location.preciseY() / y2;
			}
		}

		double absScale = Math.abs(scale);
		// Starting from the origin's scale rather than the model's current one stops repeated
		// updates from compounding; a zero ratio leaves that scale unchanged.
		double initialScale = editableObject.getOrigin().getScale();
		if (!PointGeometry.isZero(absScale))
		{
			initialScale *= absScale;
		}
		
		// Scales at or below 0.01 are stored unrounded; below 0.5 the rounding call gets 2 instead
		// of 1.
		if (initialScale > 0.01)
		{
			int x = 1;
			if (initialScale < 0.5)
			{
				x = 2;
			}
			initialScale = PointGeometry.round((float)initialScale, x);
		}
		
		editableObject.getModel().setScale((float) initialScale);
		
		if (editableObject instanceof Connectable)
		{
			Connectable connectable = (Connectable) editableObject;
			connectable.connect(Collections.emptySet());
		}
		if (isValidation() && editableObject instanceof IValidateable)
		{
			IValidateable validateable = (IValidateable) editableObject;
			setValid(validateable.validate(Collections.emptySet()));
		}
	}

	@Override
	public void rollback()
	{
		editableObject.getModel().setScale(editableObject.getOrigin().getScale());
	}

	@Override
	public String getCoordinatesMessage()
	{
		return String.format(GraphicalEditorMessages.scaleFormat, editableObject.getModel().getScale()*100);
	}

}
