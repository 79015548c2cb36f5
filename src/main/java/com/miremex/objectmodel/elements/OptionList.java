/*
 * Keeps an option list's values as a list of strings and fires an "Options" change event when they
 * are replaced.
 */
package com.miremex.objectmodel.elements;

import java.util.ArrayList;
import java.util.List;

/**
 * An option list of a model: a named set of values (like an enumeration).
 */
public class OptionList extends AbstractModelElement {
	@PropertyName("Options")
	private List<String> options = new ArrayList<>();

	public List<String> getOptions() {
		// Returns a copy, so a caller who edits the result changes nothing here and no event is
		// missed.
		return new ArrayList<>(options);
	}

	public void setOptions(List<String> options) {
		List<String> old = this.options;
		// Copies the argument, so later changes to the caller's list do not reach this object; a
		// null list throws NullPointerException.
		this.options = new ArrayList<>(options);
		firePropertyChange("Options", old, this.options);
	}
}
