/*
 * Holds one RouteProviderProperties object as a property. The setter replaces it and fires a
 * change with the old and new object, and the constructor gives the element a label whose parent
 * is this element.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * A route provider of an agent type: how routes between GIS points are found
 * ("Route Provider Properties").
 */
public class RouteProvider extends AbstractGraphicalElement implements OMRouteProvider {

	@PropertyName("Route Provider Properties")
	private RouteProviderProperties routeProviderProperties = new RouteProviderProperties();

	public RouteProvider() {
		setLabel(new Label(this));
	}

	public RouteProviderProperties getRouteProviderProperties() {
		return routeProviderProperties;
	}

	public void setRouteProviderProperties(RouteProviderProperties routeProviderProperties) {
		RouteProviderProperties old = this.routeProviderProperties;
		this.routeProviderProperties = routeProviderProperties;
		firePropertyChange("Route Provider Properties", old, routeProviderProperties);
	}
}
