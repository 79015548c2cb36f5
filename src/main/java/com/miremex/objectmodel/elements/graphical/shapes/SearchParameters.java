/*
 * Holds the place-search state of a GIS map as plain fields that fire no change events. Only the
 * query and the region flag have setters. The lock flag and the four area bounds can only be read
 * here, and a new instance holds false and 0 for them.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * The place search of a GIS map: the last query, whether it looks in a region (the area given by
 * latitudes and longitudes) or in the map's view only, and whether the area stays fixed.
 */
public class SearchParameters implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as the empty string rather than null, so a fresh instance already has a usable query.
	 */
	private String searchQuery = "";
	private boolean region;
	private boolean lockSearchBounds;
	private double areaBottomLatitude;
	private double areaTopLatitude;
	private double areaLeftLongitude;
	private double areaRightLongitude;

	public String getSearchQuery() {
		return searchQuery;
	}

	public void setSearchQuery(String searchQuery) {
		this.searchQuery = searchQuery;
	}

	public boolean isRegion() {
		return region;
	}

	public void setRegion(boolean region) {
		this.region = region;
	}

	public boolean isLockSearchBounds() {
		return lockSearchBounds;
	}

	public double getAreaBottomLatitude() {
		return areaBottomLatitude;
	}

	public double getAreaTopLatitude() {
		return areaTopLatitude;
	}

	public double getAreaLeftLongitude() {
		return areaLeftLongitude;
	}

	public double getAreaRightLongitude() {
		return areaRightLongitude;
	}
}
