/*
 * A graphical element with no state of its own beyond a label created at construction.
 */
package com.miremex.objectmodel.elements.graphical;

/**
 * A probability distribution of an agent type given by the user as data (drawn as an icon at its
 * position).
 */
public class CustomDistribution extends AbstractGraphicalElement implements OMCustomDistribution {

	public CustomDistribution() {
		setLabel(new Label(this));
	}
}
