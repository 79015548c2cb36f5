/*
 * Models a database insert element; beyond its inherited state it only gets a Label tied to it
 * when created.
 */
package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.Label;

/**
 * A statement that adds rows to a table of a database.
 */
public class Insert extends AbstractGraphicalElement implements OMInsert {
	public Insert() {
		setLabel(new Label(this, 0, -10));
	}
}
