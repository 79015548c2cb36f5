package com.miremex.objectmodel.elements.graphical.ports;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.Label;

/**
 * A port of an agent type, centred on its x, y. A public port is shown on the embedded objects of
 * the type, where connectors reach it through EmbeddedConnectableReference.
 */
public class Port extends AbstractGraphicalElement implements OMPort {
	public Port() {
		setPublicFlag(true);
		setLabel(new Label(this, 0, -10));
	}
}
