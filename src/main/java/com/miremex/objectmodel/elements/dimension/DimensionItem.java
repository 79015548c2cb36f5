/*
 * Represents one named item of an enumeration dimension; Dimension sets its parent.
 */
package com.miremex.objectmodel.elements.dimension;

import com.miremex.objectmodel.elements.AbstractModelElement;

/**
 * A named index of an enumeration dimension.
 */
public class DimensionItem extends AbstractModelElement {
	public DimensionItem() {
	}

	public DimensionItem(String name) {
		super(name);
	}
}
