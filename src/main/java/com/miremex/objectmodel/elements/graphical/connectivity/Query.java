/*
 * Models a database query element that, beyond its base state, only receives a Label tied to it
 * when created.
 */
package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.Label;

/**
 * A query that reads rows from a database.
 */
public class Query extends AbstractGraphicalElement implements OMQuery {
	public Query() {
		setLabel(new Label(this, 0, -10));
	}
}
