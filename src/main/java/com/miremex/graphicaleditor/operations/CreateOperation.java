/*
 * Moves a newly created element to the dragged location on every update, rounding the coordinates
 * first, and then lets the base operation finish the update. Validation is switched on only for
 * elements that can validate themselves. When it is on, each update stores the validation result
 * as the operation's validity.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IValidateable;

import java.util.Collections;

/**
 * Places a new element while a creation tool drags it: the element's position follows the
 * location. Subclasses shape the element between the start location and the location
 * ({@link #updateEditable()}).
 */
public class CreateOperation extends AbstractEditOperation {

	protected IEditable editable;
	/** Set once the element has been placed at the start location (or was placed already). */
	protected boolean startLocationSet;

	/**
	 * The default updateEditable casts the editable to IPositionable without checking, so the
	 * element must implement it.
	 */
	public CreateOperation(IEditable editable) {
		this.editable = editable;
		// Decided once here; updateEditable checks this flag before it casts to IValidateable, so
		// an element that cannot validate is never cast.
		setValidation(editable instanceof IValidateable);
	}

	public void setStartLocationSet(boolean startLocationSet) {
		this.startLocationSet = startLocationSet;
	}

	public IEditable getEditable() {
		return editable;
	}

	@Override
	public void update() {
		// The element is placed before the base update runs, so the base update already sees the
		// new position.
		updateEditable();
		super.update();
	}

	/** Applies the current location to the element. */
	public void updateEditable() {
		((IPositionable) editable).setPosition(Utilities.getRounded(getLocation().preciseX()),
				Utilities.getRounded(getLocation().preciseY()));
		startLocationSet = true;
		if (isValidation()) {
			setValid(((IValidateable) editable).validate(Collections.emptySet()));
		}
	}
}
