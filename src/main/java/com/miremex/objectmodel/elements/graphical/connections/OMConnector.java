package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A connector of an agent type: it joins ports, variables and the ports of embedded objects.
 */
public interface OMConnector extends OMAbstractGraphicalElement, IConnection {
	/** Replaces the points (relative to the connector's position) by a copy of points. */
	void setPointList(OMPointList<?> points);
}
