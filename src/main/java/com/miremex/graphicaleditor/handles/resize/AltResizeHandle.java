/*
 * A resize handle that differs only in its operation class, which makes a drag resize both sides
 * at once.
 */
package com.miremex.graphicaleditor.handles.resize;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.resize.AltResizeOperation;

/**
 * A side handle of an action chart element: it resizes the width on both sides at once, so the
 * element stays on the axis of its chain.
 */
public class AltResizeHandle extends ResizeHandle {

	public AltResizeHandle(IEditable editable, int handleType) {
		super(editable, handleType);
	}

	@Override
	public Class<? extends AbstractHandleOperation> getOperationClass() {
		// The only change from ResizeHandle: drags are handled by AltResizeOperation.
		return AltResizeOperation.class;
	}
}
