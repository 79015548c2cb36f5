/*
 * Adds a fill material to the point-list markup; the fill colour, line style and point list come
 * from the superclasses. As an IConnectableGISNode it can be the end of a route.
 */
package com.miremex.objectmodel.elements.graphical.markup.gis;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;

/**
 * A region on a GIS map: a polygon of (latitude, longitude) points, filled in "Fill Color" (or
 * "Fill Material"); routes can start and end on its border.
 */
public class GISRegion extends AbstractPointableGIS implements OMGISRegion, IConnectableGISNode {
	private static final long serialVersionUID = 1L;

	@PropertyName("Fill Material")
	private MaterialEnum fillMaterial;

	public GISRegion() {
	}

	public MaterialEnum getFillMaterial() {
		return fillMaterial;
	}

	public void setFillMaterial(MaterialEnum fillMaterial) {
		// Null is accepted and stored like any other value.
		MaterialEnum old = this.fillMaterial;
		this.fillMaterial = fillMaterial;
		firePropertyChange("Fill Material", old, fillMaterial);
	}
}
