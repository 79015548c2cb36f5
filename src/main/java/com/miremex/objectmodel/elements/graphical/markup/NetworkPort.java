/*
 * Keeps the code that names the paired port and a facing angle. As an IConnectableNode it sorts
 * the connections from getConnections into incoming and outgoing by which end of each is this
 * port.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.IRotatable;

/**
 * A port of a network: one path (or conveyor) ends at it; it is paired with the port of another
 * network (in another agent type) whose code is "PAIRED_PORT", so agents pass from one network to
 * the other.
 */
public class NetworkPort extends AbstractMarkup implements OMNetworkPort, IConnectableNode, IRotatable {
	private static final long serialVersionUID = 1L;

	/**
	 * The setter stores any string, null included, and fires under "PAIRED_PORT", the same name as
	 * on the annotation.
	 */
	@PropertyName("PAIRED_PORT")
	private String pairedPortCode = "";

	@PropertyName("Rotation")
	private float rotation;

	public NetworkPort() {
	}

	public String getPairedPortCode() {
		return pairedPortCode;
	}

	public void setPairedPortCode(String pairedPortCode) {
		String old = this.pairedPortCode;
		this.pairedPortCode = pairedPortCode;
		firePropertyChange("PAIRED_PORT", old, pairedPortCode);
	}

	@Override
	public float getRotation() {
		return rotation;
	}

	@Override
	public void setRotation(float rotation) {
		float old = this.rotation;
		this.rotation = rotation;
		firePropertyChange("Rotation", old, rotation);
	}
}
