/*
 * Edits one dimension of a rack storage while one of its handles is dragged. setHandle records
 * which dimension the handle controls and saves the four starting values. Each update converts the
 * pointer into the storage's unscaled, unrotated frame, measures the distance past the relevant
 * edge, then snaps, rounds and writes it. rollback restores all four saved values. setHandle must
 * therefore run before update or rollback.
 */
package com.miremex.graphicaleditor.operations.resize;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.EditableRackStorage;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.resize.RackStorageHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.ui.GraphicalEditorMessages;

/**
 * Drags a handle of a rack storage (RackStorageHandle): TOP and BOTTOM set the passages before and
 * after the racks, LEFT and RIGHT the access zone, SLOT_DEPTH the depth of the first rack unit.
 * The pointer is taken into the storage's own frame (unscaled, turned back about its position);
 * values are snapped unless Alt is held and never negative.
 */
public class RackStorageOperation extends AbstractHandleOperation {

	private final EditableRackStorage storage;
	private RackStorageHandle.Type type;
	/**
	 * A snapshot taken in setHandle; rollback writes all four values back, even though one drag
	 * changes only one of them.
	 */
	private double initialTopPassage, initialBottomPassage, initialAccessZone, initialFirstUnitDepth;

	public RackStorageOperation(IEditable editable) {
		storage = (EditableRackStorage) editable;
		operationString = GraphicalEditorMessages.resizeOperationName + " " + storage.getModel().getName();
	}

	@Override
	public void setHandle(AbstractHandle handle) {
		super.setHandle(handle);
		type = ((RackStorageHandle) handle).getType();
		initialTopPassage = storage.getTopPassage();
		initialBottomPassage = storage.getBottomPassage();
		initialAccessZone = storage.getAccessZone();
		initialFirstUnitDepth = storage.getFirstUnitDepth();
	}

	@Override
	public void update() {
		// Dividing by the handle's scale removes the zoom from the pointer location before any
		// geometry is done.
		double[] p = { getLocation().preciseX() / getHandle().getScale(), getLocation().preciseY() / getHandle().getScale() };
		// Turning by the negative rotation about the storage position undoes the storage's
		// rotation, so x and y below are measured along the storage's own sides from its position.
		Utilities.rotatePoints(p, -storage.getRotation(), storage.getX(), storage.getY());
		double x = p[0] - storage.getX();
		double y = p[1] - storage.getY();
		switch (type) {
			case TOP:
				// A pointer above the top edge has a negative y, so -y is the passage; for
				// example, y = -12 gives 12, and a pointer below the edge clamps to 0.
				storage.setTopPassage(value(-y));
				break;
			case BOTTOM:
				storage.setBottomPassage(value(y - storage.getHeight()));
				break;
			case LEFT:
				storage.setAccessZone(value(-x));
				break;
			case RIGHT:
				// The distance past the right edge; for example, width 100 and x 115 give 15.
				storage.setAccessZone(value(x - storage.getWidth()));
				break;
			case SLOT_DEPTH:
				storage.setFirstUnitDepth(value(x));
				break;
		}
		super.update();
	}

	private double value(double v) {
		// Snapping is skipped while Alt is held. A negative result, such as a pointer inside the
		// storage, becomes 0.
		if (!isModifier(ALT)) {
			v = getSnapManager().getSnapped(v);
		}
		return Math.max(0, Utilities.getRounded(v));
	}

	@Override
	public void rollback() {
		storage.setTopPassage(initialTopPassage);
		storage.setBottomPassage(initialBottomPassage);
		storage.setAccessZone(initialAccessZone);
		storage.setFirstUnitDepth(initialFirstUnitDepth);
	}

	@Override
	public String getStatusMessage() {
		return GraphicalEditorMessages.resizeStatusMessage;
	}
}
