/*
 * A point handle that drags a crane along its aisle. getPosition builds the point in the system's
 * local frame: x from the figure's placement of the crane, y from the crane offset. It then turns
 * the point with the system and moves it to the system's scaled position, matching how
 * StackerCraneSystemFeedback draws.
 */
package com.miremex.graphicaleditor.handles.point;

import com.miremex.graphicaleditor.editable.markup.material.EditableStackerCrane;
import com.miremex.graphicaleditor.figures.markup.material.StackerCraneSystemFigure;
import com.miremex.graphicaleditor.handles.AbstractStackerCraneHandle;
import com.miremex.graphicaleditor.handles.resize.ResizeHandle;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.graphics.Cursor;

/**
 * Moves the selected crane along its aisle: it sits in the middle of the crane's base (crane
 * offset plus half the base length, from the top rail).
 */
public class StackerCraneCraneOffsetHandle extends AbstractStackerCraneHandle {

	/**
	 * Reused by every getPosition call and returned directly.
	 */
	private final PrecisionPoint handlePosition = new PrecisionPoint();

	public StackerCraneCraneOffsetHandle(EditableStackerCrane crane) {
		super(crane);
	}

	@Override
	public Point getPosition() {
		// Taken from the figure's helper, so the handle lines up with the crane as it is drawn.
		double x = StackerCraneSystemFigure.getStackerCraneRelativeX(getEditableCrane(), scale);
		// Measured from the top rail, which lies railOffset above the origin, to the middle of the
		// base. Example: crane offset 20, rail offset 5, base length 10 and scale 2 give (20 - 5 +
		// 5) * 2 = 40.
		double y = (getEditable().getCraneOffset() - getEditable().getRailOffset() + getEditable().getBaseLength() / 2) * scale;
		handlePosition.setPreciseLocation(x, y);
		// Turned about the local origin before it is translated, in the same order the feedback
		// uses.
		PointGeometry.rotate(handlePosition, getEditable().getRotation());
		handlePosition.translate(getEditable().getX() * scale, getEditable().getY() * scale);
		return handlePosition;
	}

	@Override
	public HandleType getHandleType() {
		return HandleType.CRANE_OFFSET;
	}

	@Override
	public Cursor getCursor() {
		// A resize cursor chosen for the system's rotation, so it points along the turned aisle.
		return ResizeHandle.getCursor(getEditable().getRotation());
	}
}
