/*
 * Provides the copy helper that Connector and Flow use so they each own their point lists.
 */
package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.objectmodel.elements.geometry3d.PointList3D;

import org.eclipse.draw2d.geometry.PointList;

/**
 * Copies that the connections keep as their own point lists.
 */
public final class PointLists {
	private PointLists() {
	}

	/** A PointList3D with the points (and heights, if it has them) of points. */
	public static PointList3D copyOf(PointList points) {
		PointList3D copy = new PointList3D();
		// A null list gives an empty copy rather than failing.
		if (points != null) {
			copy.addAll(points);
		}
		return copy;
	}
}
