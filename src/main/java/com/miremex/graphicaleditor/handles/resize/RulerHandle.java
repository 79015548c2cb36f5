/*
 * A ResizeHandle with a fixed handle size; everything else, including the drag, is inherited.
 */
package com.miremex.graphicaleditor.handles.resize;

import com.miremex.graphicaleditor.editable.IEditable;

/**
 * An end handle of the scale's ruler: it lengthens or shortens the ruler. Unlike a plain resize
 * handle it shows however thin the ruler is.
 */
public class RulerHandle extends ResizeHandle {

	private static final int SIZE = 6;

	public RulerHandle(IEditable editable, int handleType) {
		super(editable, handleType);
	}

	@Override
	protected int getHandleSize() {
		// A constant 6 pixels instead of the inherited size.
		return SIZE;
	}
}
