/*
 * Models a key-value table element; its constructor only attaches a Label tied to the new element,
 * and everything else comes from the base class.
 */
package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.Label;

/**
 * A table of a database read as a map from the values of its key column to those of its value column.
 */
public class KeyValueTable extends AbstractGraphicalElement implements OMKeyValueTable {
	public KeyValueTable() {
		setLabel(new Label(this, 0, -10));
	}
}
