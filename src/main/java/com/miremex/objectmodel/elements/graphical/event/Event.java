/*
 * Models an event element; creating one attaches a Label tied to it, and nothing else is added to
 * the inherited state.
 */
package com.miremex.objectmodel.elements.graphical.event;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.Label;

/**
 * An event of an agent type: an action scheduled at a time, centred on its x, y, with its name
 * in a label.
 */
public class Event extends AbstractGraphicalElement implements OMEvent {
	public Event() {
		setLabel(new Label(this, 0, -10));
	}
}
