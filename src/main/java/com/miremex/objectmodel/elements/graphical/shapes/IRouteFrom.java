/*
 * One end of a route chosen on a GIS map, given as a map node and a location.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.markup.gis.IConnectableGISNode;

import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * A picked end of a route to be built on a GIS map: a node of the map (or null) and a location
 * (latitude, longitude).
 */
public interface IRouteFrom {
	/**
	 * May be null when the end is a location that is not on a node of the map.
	 */
	IConnectableGISNode getNode();

	PrecisionPoint getLocation();
}
