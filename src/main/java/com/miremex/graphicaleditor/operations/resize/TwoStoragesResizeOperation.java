/*
 * Resizes either the first storage or the aisle below it by the drag's height delta, chosen by the
 * handle type. updateEditable applies the rounded height only when accept allows it, so a refused
 * drag leaves the last accepted value in place.
 */
package com.miremex.graphicaleditor.operations.resize;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.EditableStorage;
import com.miremex.graphicaleditor.handles.resize.StorageHandle;

/**
 * Two storages with the aisle between them: the left handle (bottom edge of the first storage)
 * sets the height of the first storage, the right handle (bottom edge of the aisle) the height of
 * the aisle; what lies below moves along. A drag that would leave no storage or a negative aisle
 * is not applied (and not committed).
 */
public class TwoStoragesResizeOperation extends StorageAreaResizeOperation {

	public TwoStoragesResizeOperation(EditableStorage storage) {
		super(storage);
	}

	private boolean isLeft() {
		return ((StorageHandle) handle).getType() == StorageHandle.HANDLE_LEFT;
	}

	private double getNewHeight() {
		// Both heights grow with the delta; for example, a storage height of 20 with a delta of -5
		// gives 15. The aisle's starting height is read through Math.abs.
		return (isLeft() ? initialStorageHeight : Math.abs(initialAisleHeight)) + getDeltaHeight();
	}

	@Override
	protected void updateEditable() {
		if (!accept()) {
			return;
		}
		double h = Utilities.getRounded(getNewHeight());
		if (isLeft()) {
			editable.setStorageHeght(h);
		} else {
			editable.setAisleHeght(h);
		}
	}

	@Override
	public boolean accept() {
		// The storage needs a strictly positive height, while the aisle may reach zero; for
		// example, a delta of -20 on a storage of 20 is refused.
		return isLeft() ? getNewHeight() > 0 : getNewHeight() >= 0;
	}

	@Override
	public String getCoordinatesMessage() {
		return isLeft() ? String.format("Height=%4.1f", editable.getStorageHeght()) //$NON-NLS-1$
				: String.format("Aisle Height=%4.1f", Math.abs(editable.getAisleHeght())); //$NON-NLS-1$
	}
}
