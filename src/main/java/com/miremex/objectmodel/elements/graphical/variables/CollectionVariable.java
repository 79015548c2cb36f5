/*
 * Stores the element class and initial contents of a collection variable as plain code strings,
 * each setter firing a property change named after the field's @PropertyName.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * A variable holding a collection of elements: of "Element Class", first holding "Initial
 * Contents" (code: the elements' names separated by ", ").
 */
public class CollectionVariable extends Variable implements OMCollectionVariable {

	/**
	 * A new collection has element class "Object" and empty initial contents, so it starts with no
	 * elements listed.
	 */
	@PropertyName("Element Class")
	private String elementClass = "Object";

	@PropertyName("Initial Contents")
	private String initialContents = "";

	public CollectionVariable() {
	}

	public String getElementClass() {
		return elementClass;
	}

	public void setElementClass(String elementClass) {
		String old = this.elementClass;
		this.elementClass = elementClass;
		firePropertyChange("Element Class", old, elementClass);
	}

	public String getInitialContents() {
		return initialContents;
	}

	/**
	 * The string is stored as given; it is neither split nor checked against the element class
	 * here.
	 */
	public void setInitialContents(String initialContents) {
		String old = this.initialContents;
		this.initialContents = initialContents;
		firePropertyChange("Initial Contents", old, initialContents);
	}
}
