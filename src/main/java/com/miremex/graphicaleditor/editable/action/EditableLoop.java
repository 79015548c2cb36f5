/*
 * Wraps any AbstractLoop model for the editor, so that all loop kinds share it;
 * EditableActionElement supplies the width and height behind IResizable's default size methods.
 */
package com.miremex.graphicaleditor.editable.action;

import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.objectmodel.elements.graphical.action.AbstractLoop;

/**
 * Editable of a loop (for, while, do-while; its body hangs on it) in an action chart: positioned at the middle of its top edge, resized by its
 * width and height, chained by its previous/next links as every action element.
 */
public class EditableLoop extends EditableActionElement<AbstractLoop> implements IResizable {

	public EditableLoop(AbstractLoop model) {
		super(model);
	}
}
