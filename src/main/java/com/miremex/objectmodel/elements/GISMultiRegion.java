/*
 * Groups GIS regions under one named element: adding a region makes this group its parent,
 * getRegions returns a new list each call, and clone clones each region into the copy.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Several GIS regions handled as one (a place found on the map that has several parts); the
 * regions have it as parent until they are placed.
 */
public class GISMultiRegion extends AbstractModelElement implements OMGISMultiRegion {
	private List<GISRegion> regions = new ArrayList<>();

	public GISMultiRegion() {
	}

	public GISMultiRegion(String name, List<GISRegion> regions) {
		super(name);
		// Each region goes through addRegion so that its parent is set; the list passed in is not
		// kept.
		regions.forEach(this::addRegion);
	}

	public void addRegion(GISRegion region) {
		regions.add(region);
		region.setParent(this);
	}

	@Override
	public List<GISRegion> getRegions() {
		return new ArrayList<>(regions);
	}

	@Override
	public GISMultiRegion clone() {
		GISMultiRegion copy = (GISMultiRegion) super.clone();
		// A fresh list keeps the copy from sharing the original's regions.
		copy.regions = new ArrayList<>();
		for (GISRegion r : regions) {
			copy.addRegion((GISRegion) r.clone());
		}
		return copy;
	}
}
