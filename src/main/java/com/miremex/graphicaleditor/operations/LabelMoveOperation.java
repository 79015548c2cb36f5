/*
 * Drags the label of a labelled editable. The label position is read once at construction. Each
 * update adds the drag offset, scaled by the inverse handle scale, and half-snaps the result
 * before writing it to the label. SHIFT limits the move to the dominant axis, and a tie zeroes the
 * width.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.ILabeled;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.ui.GraphicalEditorMessages;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

public class LabelMoveOperation extends AbstractHandleOperation
{
	protected IEditable editable;
	private Point initialLabelPosition;

	public LabelMoveOperation(IEditable editable)
	{
		this.editable = editable;
		// Every update offsets from this stored start point rather than from the label's current
		// position, so deltas do not pile up across updates.
		initialLabelPosition = ((ILabeled)editable).getLabel().getPosition();
	}

	public void update()
	{
		moveLabel();
	}

	private void moveLabel()
	{
		IPositionable model = ((ILabeled) editable).getLabel();
		Dimension delta = getDelta();

		if (isModifier(SHIFT))
		{
			if (Math.abs(delta.width) > Math.abs(delta.height))
				delta.height = 0;
			else
				delta.width = 0;
		}

		// The offsets are scaled back from view units by the inverse scale, then half-snapped
		// after being added to the start, so the final position lands on the snap grid.
		double scale = 1. / getHandle().getScale();
		model.setPosition(getSnapManager().getHalfSnapped(initialLabelPosition.x + Utilities.getScaled(delta.width, scale)),
			getSnapManager().getHalfSnapped(initialLabelPosition.y + Utilities.getScaled(delta.height, scale)));
	}

	public String getOperationString()
	{
		return GraphicalEditorMessages.LABEL_MOVE;
	}

	public String getStatusMessage()
	{
		return GraphicalEditorMessages.LABEL_MOVE_STATUS;
	}

}
