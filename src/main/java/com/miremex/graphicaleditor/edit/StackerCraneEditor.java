package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.material.EditableStackerCrane;
import com.miremex.graphicaleditor.operations.AbstractEditOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.StackerCraneOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.material.StackerCrane;

/**
 * The Class StackerCraneEditor. 
 * 
 * Editor of Stacker Crane
 *
 */
public class StackerCraneEditor extends GenericEditor {
	/**
	 * Instantiates a new stacker crane editor.
	 *
	 * @param model the model
	 * @param editable the editable
	 */
	public StackerCraneEditor(AbstractModelElement model, IEditable editable) {
		super(model, editable);
	}

	/**
	 * Gets the edited stacker crane.
	 *
	 * @return the stacker crane
	 */
	private StackerCrane getStackerCrane() {
		// Assumes the model passed to the constructor is a StackerCrane; otherwise this cast
		// throws ClassCastException.
		return (StackerCrane) model;
	}

	/**
	 * Gets the editable stacker crane.
	 *
	 * @return the editable stacker crane
	 */
	private EditableStackerCrane getEditableStackerCrane() {
		return (EditableStackerCrane) editable;
	}
	
	/* (non-Javadoc)
	 * @see com.miremex.graphicaleditor.edit.GenericEditor#createHandles()
	 */
	@Override
	protected void createHandles() {
		// This editor shows no handles. It only clears the list and adds nothing.
		handles.clear();
	}

	/* (non-Javadoc)
	 * @see com.miremex.graphicaleditor.edit.GenericEditor#activate()
	 */
	@Override
	public void activate() {
		super.activate();
	}
	
	/* (non-Javadoc)
	 * @see com.miremex.graphicaleditor.edit.GenericEditor#createResizeHandles()
	 */
	@Override
	protected void createResizeHandles() {
	}
	
	/**
	 * Only StackerCraneOperation gets a real operation, built on the editable crane. Any other
	 * type gets an empty anonymous AbstractEditOperation rather than null.
	 */
	@Override

	public <T extends IOperation> T createOperation(Class<T> type) {
		if (type == StackerCraneOperation.class) {
			return (T) new StackerCraneOperation(getEditableStackerCrane());
		}
		return (T) new AbstractEditOperation() {
		};
	}

}
