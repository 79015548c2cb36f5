/*
 * Process-wide holder of the single set of temporary elements shown at a time; a new set replaces
 * the old one, and null clears it.
 */
package com.miremex.objectmodel.support.temporaryelements;

/**
 * Holds the set of temporary elements shown now, or null when there is none.
 */
public final class TemporaryModelElements {
	private static final TemporaryModelElements INSTANCE = new TemporaryModelElements();

	/**
	 * Starts as null, so callers must handle the case of no set before the first setElementsSet.
	 */
	private TemporaryModelElementsSet elementsSet;

	private TemporaryModelElements() {
	}

	public static TemporaryModelElements getInstance() {
		return INSTANCE;
	}

	public TemporaryModelElementsSet getElementsSet() {
		return elementsSet;
	}

	/** Shows the given set instead of the current one; null shows none. */
	public void setElementsSet(TemporaryModelElementsSet elementsSet) {
		this.elementsSet = elementsSet;
	}
}
