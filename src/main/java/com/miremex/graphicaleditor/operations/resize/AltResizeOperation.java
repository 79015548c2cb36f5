/*
 * Answers Ctrl as pressed at all times, so the inherited resize logic always follows its Ctrl
 * branch. Every other modifier is answered by ResizeOperation.
 */
package com.miremex.graphicaleditor.operations.resize;

import com.miremex.graphicaleditor.editable.IEditable;

/**
 * Resize by the side handles of action chart elements (AltResizeHandle): the width changes on
 * both sides at once, so the element's axis (its x, the axis of its chain) stays where it is - the
 * resize that Ctrl gives with the plain resize handles.
 */
public class AltResizeOperation extends ResizeOperation {

	public AltResizeOperation(IEditable editable) {
		super(editable);
	}

	@Override
	public boolean isModifier(int modifier) {
		// True for Ctrl even when the key is up.
		return modifier == CTRL || super.isModifier(modifier);
	}
}
