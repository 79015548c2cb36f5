/*
 * Exposes a transition's trigger kind and default flag to the object model, on top of its
 * connection ends.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;

/**
 * A transition of a statechart.
 */
public interface OMTransition extends OMAbstractGraphicalElement, IConnection {
	TriggerEnum getTrigger();

	boolean isDefaultTransition();
}
