/*
 * Declares the conveyor contract: a markup that is also a connection and a 3D polyline model, and
 * that exposes the members along it as model elements.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IPolylineModel3D;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

import java.util.List;

/**
 * A conveyor: a path from its source to its target node; its members are the stations, positions
 * and spurs along it.
 */
public interface OMConveyor extends OMAbstractMarkup, IConnection, IPolylineModel3D {
	/**
	 * The wildcard lets an implementation return a list of a narrower element type, so callers can
	 * read from it but cannot add to it.
	 */
	List<? extends OMAbstractModelElement> getChildren();
}
