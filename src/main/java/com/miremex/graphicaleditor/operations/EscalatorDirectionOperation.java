/*
 * Sets an escalator's movement direction from where a handle is dragged along its escalator group.
 * The constructor records the starting direction and the group rotation. For a validatable
 * editable it also turns on validation with the origin element excluded. Each update unscales the
 * pointer, makes it relative to the group position and rotates it back by the group rotation, so
 * its x runs along the group. Past the middle of the escalator section the direction becomes UP,
 * otherwise DOWN, and the coordinates message shows the resulting enum name.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Escalator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorMovementDirection;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.GraphicalEditorMessages;

import java.util.HashSet;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EscalatorDirectionOperation extends AbstractHandleOperation
{
	protected IEditable editable;
	protected EscalatorMovementDirection initialDirection;
	private String operationString;

	private HashSet<AbstractModelElement> validationExclusions;

	public EscalatorDirectionOperation(IEditable editable)
	{
		this(editable, GraphicalEditorMessages.ESCALATOR_DIRECTION + " " + editable.getModel().getName());
	}

	public EscalatorDirectionOperation(IEditable editable, String operationString)
	{
		this.editable = editable;
		this.operationString = operationString;
		initialDirection = ((Escalator) editable.getModel()).getMovementDirection();
		// The rotation is read once here and every update uses this cached value, so a rotation
		// applied to the group during the drag is not seen.
		groupRotation = ((EscalatorGroup) editable.getModel().getParent()).getRotation();

		if (editable instanceof IValidateable)
		{
			setValidation(true);
			// The set is sized for the one origin element it holds.
			validationExclusions = new HashSet<AbstractModelElement>(1, 1.0f);
			validationExclusions.add(((IValidateable) editable).getOrigin());
		}
	}

	public void update()
	{
		updateMovementDirection();
	}

	private void updateMovementDirection()
	{
		Escalator escalator = (Escalator) editable.getModel();
		EscalatorGroup group = (EscalatorGroup) escalator.getParent();
		PrecisionPoint loc = new PrecisionPoint(getLocation());
		// The constructor requires the model's parent to be an EscalatorGroup, and each update
		// casts it the same way.
		loc.scale(1 / getHandle().getScale());
		loc.translate(-group.getX(), -group.getY());
		PointGeometry.rotatePoint(loc, -groupRotation);

		// The threshold lies at the middle of the part that follows the lower landing; for
		// example, lower landing 4 and length 10 put it at x = 9.
		boolean isUp = loc.preciseX() > group.getLowerLandingLength() + group.getLength() / 2;

		escalator.setMovementDirection(isUp ? EscalatorMovementDirection.UP : EscalatorMovementDirection.DOWN);

		// In this class validation is switched on only in the constructor's IValidateable branch,
		// and that branch is what the cast below depends on.
		if (isValidation())
		{
			setValid(((IValidateable) editable).validate(validationExclusions));
		}
	}

	public String getOperationString()
	{
		return operationString;
	}

	public String getStatusMessage()
	{
		return GraphicalEditorMessages.ESCALATOR_DIRECTION_STATUS;
	}

	public String getCoordinatesMessage()
	{
		return ((Escalator)editable.getModel()).getMovementDirection().name();
	}

	float groupRotation = 0;
}
