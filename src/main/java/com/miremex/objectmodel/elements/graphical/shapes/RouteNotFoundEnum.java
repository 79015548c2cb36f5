/*
 * Lists the two ways a map reacts when routing between two points fails.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * What happens when no route is found between two points of a GIS map.
 */
public enum RouteNotFoundEnum {
	STRAIGHT_LINE, SHOW_ERROR_DIALOG
}
