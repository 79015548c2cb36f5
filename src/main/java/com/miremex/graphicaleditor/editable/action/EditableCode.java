/*
 * Wraps a Code model for the editor; EditableActionElement supplies the width and height
 * IResizable needs, so the default size methods apply.
 */
package com.miremex.graphicaleditor.editable.action;

import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.objectmodel.elements.graphical.action.Code;

/**
 * Editable of a code block in an action chart: positioned at the middle of its top edge, resized by its
 * width and height, chained by its previous/next links as every action element.
 */
public class EditableCode extends EditableActionElement<Code> implements IResizable {

	public EditableCode(Code model) {
		super(model);
	}
}
