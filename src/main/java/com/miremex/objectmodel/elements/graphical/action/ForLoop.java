/*
 * A loop with two forms chosen by a flag: a counting loop built from initializer, condition and
 * iteration code, or an iterator using an item code and the condition code. Each code field is
 * stored separately, so switching the flag keeps the text written for the other form. Every setter
 * fires a change under its field's property name. Size and condition come from AbstractLoop.
 */
package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * A counting loop (initializer; condition; iteration) or, as a collection iterator, a loop over
 * the items of a collection (item code such as "Agent a", the collection in the condition code).
 */
public class ForLoop extends AbstractLoop implements OMForLoop {

	/**
	 * False by default, so a new loop is a counting loop.
	 */
	@PropertyName("Collection Iterator")
	private boolean collectionIterator;

	/**
	 * Used only in the counting form, together with the condition code and the iteration code.
	 */
	@PropertyName("Decision For Initializer Code")
	private String initializerCode = "";

	@PropertyName("Decision For Counting Code")
	private String iterationCode = "";

	/**
	 * Used only in iterator form. The collection itself is taken from the inherited condition
	 * code.
	 */
	@PropertyName("Decision For Item Code")
	private String itemCode = "";

	/**
	 * The size of 100 by 30 and the empty condition come from AbstractLoop's constructor.
	 */
	public ForLoop() {
	}

	public boolean isCollectionIterator() {
		return collectionIterator;
	}

	public void setCollectionIterator(boolean collectionIterator) {
		boolean old = this.collectionIterator;
		this.collectionIterator = collectionIterator;
		firePropertyChange("Collection Iterator", old, collectionIterator);
	}

	public String getInitializerCode() {
		return initializerCode;
	}

	public void setInitializerCode(String initializerCode) {
		String old = this.initializerCode;
		this.initializerCode = initializerCode;
		firePropertyChange("Decision For Initializer Code", old, initializerCode);
	}

	public String getIterationCode() {
		return iterationCode;
	}

	public void setIterationCode(String iterationCode) {
		String old = this.iterationCode;
		this.iterationCode = iterationCode;
		firePropertyChange("Decision For Counting Code", old, iterationCode);
	}

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		String old = this.itemCode;
		this.itemCode = itemCode;
		firePropertyChange("Decision For Item Code", old, itemCode);
	}
}
