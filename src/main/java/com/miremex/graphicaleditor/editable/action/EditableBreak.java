/*
 * Wraps a Break model for the editor; the width and height accessors that IResizable requires come
 * from EditableActionElement, and the interface's default size methods work through them.
 */
package com.miremex.graphicaleditor.editable.action;

import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.objectmodel.elements.graphical.action.Break;

/**
 * Editable of a break (leaves its loop) in an action chart: positioned at the middle of its top edge, resized by its
 * width and height, chained by its previous/next links as every action element.
 */
public class EditableBreak extends EditableActionElement<Break> implements IResizable {

	public EditableBreak(Break model) {
		super(model);
	}
}
