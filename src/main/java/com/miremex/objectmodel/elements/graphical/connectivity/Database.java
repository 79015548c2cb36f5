/*
 * Declares a database element whose only setup is its label at offset 0, -10; this class declares
 * no properties of its own.
 */
package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.Label;

/**
 * A connection to a database (the model's own or an outside one) that queries, inserts and updates read and write.
 */
public class Database extends AbstractGraphicalElement implements OMDatabase {
	public Database() {
		setLabel(new Label(this, 0, -10));
	}
}
