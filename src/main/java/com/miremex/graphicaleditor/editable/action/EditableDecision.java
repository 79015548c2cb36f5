/*
 * Wraps a Decision model for the editor; IResizable's width and height come from
 * EditableActionElement, and the interface's default size methods build on them.
 */
package com.miremex.graphicaleditor.editable.action;

import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.objectmodel.elements.graphical.action.Decision;

/**
 * Editable of a decision (true and false branches) in an action chart: positioned at the middle of its top edge, resized by its
 * width and height, chained by its previous/next links as every action element.
 */
public class EditableDecision extends EditableActionElement<Decision> implements IResizable {

	public EditableDecision(Decision model) {
		super(model);
	}
}
