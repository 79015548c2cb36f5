/*
 * Edits an image model with the general editor's behaviour, with one difference: resizing counts
 * as supported whenever the model is an Image.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.resize.ResizeOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.Image;

/**
 * Class for editing image.
 */
public class ImageEditor extends GenericEditor {
	
	/**
	 * Editabel image
	 */
	private Image image;

	/**
	 * Constructor.
	 * @param model abstract model element.
	 * @param editable IEditable instance.
	 */
	public ImageEditor(AbstractModelElement model, IEditable editable) {
		super(model, editable);
		// The cast requires model to be an Image; the stored reference is what enables resizing
		// below.
		this.image = (Image) model;
	}

	@Override
	public void activate() {

		super.activate();
	}

	@Override
	public void deactivate() {

		super.deactivate();
	}
	
	@Override
	public boolean supportsOperation(Class<? extends IOperation> operationClass) {
		// Answered before the parent's read-only test, so an image stays resizable even when its
		// model is read-only.
		if (operationClass == ResizeOperation.class) {
			return image != null ? true : false;
		}
		return super.supportsOperation(operationClass);
	}
}
