/*
 * Models a dynamic event element; its constructor only attaches a Label tied to the new element,
 * and the rest of its state is inherited.
 */
package com.miremex.objectmodel.elements.graphical.event;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.Label;

/**
 * A dynamic event: a kind of event of which any number of instances can be scheduled, each with
 * its own arguments; centred on its x, y, with its name in a label.
 */
public class DynamicEvent extends AbstractGraphicalElement implements OMDynamicEvent {
	public DynamicEvent() {
		setLabel(new Label(this, 0, -10));
	}
}
