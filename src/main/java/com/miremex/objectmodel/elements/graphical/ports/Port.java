/*
 * Makes a port that is public, part of its type's icon and labelled from the moment it is created.
 */
package com.miremex.objectmodel.elements.graphical.ports;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.Label;

/**
 * A port of an agent type, centred on its x, y. A port is public and part of the type's icon, so it
 * is shown on the embedded objects of the type (not in their presentation), where connectors reach
 * it through EmbeddedConnectableReference and follow it when it moves.
 */
public class Port extends AbstractGraphicalElement implements OMPort {
	public Port() {
		setPublicFlag(true);
		setEmbeddedIcon(true);
		// The label is placed at an offset of (0, -10) from the port's position.
		setLabel(new Label(this, 0, -10));
	}
}
