/*
 * Lists the two ways routes on a GIS map are built.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * How routes on a GIS map are found: straight lines, or along the roads (the route server).
 */
public enum RouteProviderTypeEnum {
	STRAIGHT, ROADS
}
