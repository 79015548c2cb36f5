/*
 * Models a database update element; beyond its base state it only gets a Label tied to it on
 * construction.
 */
package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.Label;

/**
 * A statement that changes rows of a table of a database.
 */
public class Update extends AbstractGraphicalElement implements OMUpdate {
	public Update() {
		setLabel(new Label(this, 0, -10));
	}
}
