/*
 * Base for editables that wrap one model element of type T; the constructor stores it through
 * setModel, so any subclass override of setModel already runs during construction.
 */
package com.miremex.graphicaleditor.editable;

import com.miremex.objectmodel.elements.AbstractModelElement;

/**
 * @param <T> type of the edited model element
*/
public abstract class AbstractEditable<T extends AbstractModelElement> implements IEditable, ILabeled, IPositionable {
	
	protected T model;
	
	protected AbstractEditable(T model) {
		setModel(model);
	}
	
	@Override
	public T getModel() {
		return model;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setModel(AbstractModelElement model) {
		this.model = (T)model;
	}

}
