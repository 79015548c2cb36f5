/*
 * Holds a switch with no state of its own: everything comes from AbstractMarkup, and its
 * interfaces let tracks connect to it and mark it as rail markup.
 */
package com.miremex.objectmodel.elements.graphical.markup.railroad;

import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.IConnectableNode;

/**
 * A switch: the point where rail tracks start or end (their "Connection Source" / "Connection
 * Target"). It is drawn as wide as the widest track it joins.
 */
public class RailroadSwitch extends AbstractMarkup implements OMRailroadSwitch, IConnectableNode, IRailElement {
	private static final long serialVersionUID = 1L;

	public RailroadSwitch() {
	}
}
