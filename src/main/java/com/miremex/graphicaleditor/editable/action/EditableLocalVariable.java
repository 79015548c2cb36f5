/*
 * Wraps a LocalVariable model for the editor; EditableActionElement provides the width and height
 * accessors that IResizable's default size methods read and write.
 */
package com.miremex.graphicaleditor.editable.action;

import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.objectmodel.elements.graphical.action.LocalVariable;

/**
 * Editable of a local variable declaration in an action chart: positioned at the middle of its top edge, resized by its
 * width and height, chained by its previous/next links as every action element.
 */
public class EditableLocalVariable extends EditableActionElement<LocalVariable> implements IResizable {

	public EditableLocalVariable(LocalVariable model) {
		super(model);
	}
}
