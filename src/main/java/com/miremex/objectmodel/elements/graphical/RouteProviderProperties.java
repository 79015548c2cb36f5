/*
 * Holds two route-finding choices that are fixed at construction and can only be read afterwards.
 * The no-argument constructor picks roads, with a straight line as the fallback when no route is
 * found. The class is serializable with a fixed serialVersionUID, so its serialized form stays
 * compatible while the two fields are unchanged.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.graphical.shapes.RouteNotFoundEnum;
import com.miremex.objectmodel.elements.graphical.shapes.RouteProviderTypeEnum;

/**
 * How routes are found (straight or along roads) and what happens when none is found; an
 * immutable value.
 */
public class RouteProviderProperties implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final RouteProviderTypeEnum routeProviderType;
	private final RouteNotFoundEnum routeNotFound;

	public RouteProviderProperties() {
		this(RouteProviderTypeEnum.ROADS, RouteNotFoundEnum.STRAIGHT_LINE);
	}

	/**
	 * Stores both values exactly as given, with no null check, so a null passed here is returned
	 * by the getter.
	 */
	public RouteProviderProperties(RouteProviderTypeEnum routeProviderType, RouteNotFoundEnum routeNotFound) {
		this.routeProviderType = routeProviderType;
		this.routeNotFound = routeNotFound;
	}

	public RouteProviderTypeEnum getRouteProviderType() {
		return routeProviderType;
	}

	public RouteNotFoundEnum getRouteNotFound() {
		return routeNotFound;
	}
}
