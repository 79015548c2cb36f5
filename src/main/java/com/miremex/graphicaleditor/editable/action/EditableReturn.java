/*
 * Editable for a Return element that ignores position changes while it sits in an intact chain. A
 * move is applied only when the model has no previous element or the origin's chain is broken.
 */
package com.miremex.graphicaleditor.editable.action;

import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.objectmodel.elements.graphical.action.AbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.Return;

public class EditableReturn extends EditableActionElement<Return> implements
		IResizable {

	public EditableReturn(Return model) {
		super(model);
	}

	@Override
	public void setX(double value) {
		if (getModel().getPrevious() == null || !isChainLinked(getOrigin())) {
			super.setX(value);
		}
	}

	@Override
	public void setY(double value) {
		if (getModel().getPrevious() == null || !isChainLinked(getOrigin())) {
			super.setY(value);
		}
	}

	/**
	 * Walks back along previous pointers as long as each previous element names the current one as
	 * its next; any mismatch returns false. Reaching the start returns true, except that a Return
	 * with a previous element repeats the check starting from that element.
	 */
	private boolean isChainLinked(AbstractActionElement element) {
		AbstractActionElement current = element;
		while (current.getPrevious() != null) {
			if (current.getPrevious().getNext() == current) {
				current = current.getPrevious();
			} else {
				return false;
			}

		}
		if (element instanceof Return) {
			if (element.getPrevious() != null) {
				return isChainLinked(element.getPrevious());
			}
		}
		return true;
	}
}
