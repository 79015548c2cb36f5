/*
 * Joins two connectable ends with a list of geographic points. Each end setter stores the field,
 * then calls relink with the old and new end, then fires the change. setParent repeats the linking
 * with no old end, so a route placed into a container registers itself again with whatever source
 * and target it already holds.
 */
package com.miremex.objectmodel.elements.graphical.markup.gis;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;

/**
 * A route on a GIS map: (latitude, longitude) points from its source to its target ("Connection
 * Source", "Connection Target": GIS points or regions, null for a free end). Both ends keep the
 * route (AbstractMarkup.relink).
 */
public class GISRoute extends AbstractPointableGIS implements OMGISRoute, IConnection {
	private static final long serialVersionUID = 1L;

	@PropertyName(IConnection.SOURCE)
	private IConnectable source;

	@PropertyName(IConnection.TARGET)
	private IConnectable target;

	public GISRoute() {
	}

	@Override
	public IConnectable getSource() {
		return source;
	}

	@Override
	public void setSource(IConnectable source) {
		IConnectable old = this.source;
		// The field is assigned before relink and the event, so anything that reads the route back
		// during them already sees the new source; setTarget follows the same order.
		this.source = source;
		relink(this, old, source);
		firePropertyChange(IConnection.SOURCE, old, source);
	}

	@Override
	public IConnectable getTarget() {
		return target;
	}

	@Override
	public void setTarget(IConnectable target) {
		IConnectable old = this.target;
		this.target = target;
		relink(this, old, target);
		firePropertyChange(IConnection.TARGET, old, target);
	}

	/** A route taken into a container (again) is known by its ends. */
	@Override
	public void setParent(OMAbstractModelElement parent) {
		super.setParent(parent);
		// Passing null as the old end means nothing is unlinked; only the current source, then the
		// current target, are linked. super.setParent runs first so the new parent is in place
		// beforehand.
		relink(this, null, source);
		relink(this, null, target);
	}
}
