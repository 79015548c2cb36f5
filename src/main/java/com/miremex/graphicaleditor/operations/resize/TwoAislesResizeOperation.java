/*
 * Resizes one of the two aisles of a storage by the vertical drag delta supplied by the base
 * class; the handle type decides which aisle. An update that would give a negative height leaves
 * the editable unchanged, and accept reports that same test.
 */
package com.miremex.graphicaleditor.operations.resize;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.EditableStorage;
import com.miremex.graphicaleditor.handles.resize.StorageHandle;

/**
 * Storage with an aisle on each side: the left handle (above the storage) sets the height of the
 * upper aisle, the right handle (below it) the height of the lower one. A drag that would turn an
 * aisle inside out is not applied (and not committed).
 */
public class TwoAislesResizeOperation extends StorageAreaResizeOperation {

	public TwoAislesResizeOperation(EditableStorage storage) {
		super(storage);
	}

	private boolean isLeft() {
		return ((StorageHandle) handle).getType() == StorageHandle.HANDLE_LEFT;
	}

	private double getNewHeight() {
		// The upper aisle grows as the pointer moves up, hence the subtraction; for example, a
		// start of 8 and a delta of -3 give 11. The lower aisle adds the delta. Both starting
		// heights are read through Math.abs, so their sign is ignored.
		return isLeft() ? Math.abs(initialAisleHeight) - getDeltaHeight() : Math.abs(initialRightAisleHeight) + getDeltaHeight();
	}

	@Override
	protected void updateEditable() {
		if (!accept()) {
			return;
		}
		double h = Utilities.getRounded(getNewHeight());
		if (isLeft()) {
			editable.setAisleHeght(h);
		} else {
			editable.setRihtAisleHeight(h);
		}
	}

	@Override
	public boolean accept() {
		return getNewHeight() >= 0;
	}

	@Override
	public String getCoordinatesMessage() {
		// Reports the magnitude of the aisle that the dragged handle controls.
		return String.format("Aisle Height=%4.1f", Math.abs(isLeft() ? editable.getAisleHeght() : editable.getRightAisleHeight())); //$NON-NLS-1$
	}
}
