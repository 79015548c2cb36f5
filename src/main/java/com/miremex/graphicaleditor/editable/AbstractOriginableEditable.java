/*
 * Adds an origin reference beside the edited model; the constructor points both at the same
 * element, and setOrigin can later replace the origin while the model stays separate.
 */
package com.miremex.graphicaleditor.editable;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

public abstract class AbstractOriginableEditable<T extends AbstractGraphicalElement> extends AbstractGraphicalEditable<T> implements IOriginable {

	private T origin;

	public AbstractOriginableEditable(T model) {
		super(model);
		setOrigin(model);
	}

	@Override
	public T getOrigin() {
		return origin;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setOrigin(AbstractModelElement origin) {
		this.origin = (T) origin;
	}
	

}
