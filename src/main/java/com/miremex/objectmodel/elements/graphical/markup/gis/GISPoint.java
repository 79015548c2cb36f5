/*
 * Keeps one geographic position and a marker size as plain fields, each setter reporting its
 * change under the field's property name. A new point starts at latitude 0, longitude 0 with
 * radius 4.
 */
package com.miremex.objectmodel.elements.graphical.markup.gis;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * A point on a GIS map at "Latitude", "Longitude" (degrees), drawn as a marker of "Radius"
 * pixels; routes can start and end at it.
 */
public class GISPoint extends AbstractGISMarkup implements OMGISPoint, IConnectableGISNode {
	private static final long serialVersionUID = 1L;

	@PropertyName("Latitude")
	private double latitude;

	@PropertyName("Longitude")
	private double longitude;

	@PropertyName("Radius")
	private int radius = 4;

	public GISPoint() {
	}

	public double getLatitude() {
		return latitude;
	}

	/**
	 * No range check: any double is stored and reported as given, so keeping latitude and
	 * longitude within valid degrees is left to callers.
	 */
	public void setLatitude(double latitude) {
		double old = this.latitude;
		this.latitude = latitude;
		firePropertyChange("Latitude", old, latitude);
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		double old = this.longitude;
		this.longitude = longitude;
		firePropertyChange("Longitude", old, longitude);
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		int old = this.radius;
		this.radius = radius;
		firePropertyChange("Radius", old, radius);
	}
}
