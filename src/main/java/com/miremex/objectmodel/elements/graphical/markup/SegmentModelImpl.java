/*
 * Builds and keeps open segments from a flat list of point entries in which each vertex takes
 * three entries, while collecting the first entry of each vertex into a list the caller passes in.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.ui.ShiftedSegment;

import java.util.ArrayList;
import java.util.List;

/**
 * The segments of an object-model point list (three entries per vertex, as a path's), for code
 * that has points but no element.
 */
public class SegmentModelImpl implements ISegmentModel {
	/**
	 * Empty until updateSegmets runs; each call replaces the whole list.
	 */
	private List<ShiftedSegment> segments = new ArrayList<>();

	/**
	 * Builds the segments of the points (three entries per vertex) and puts the vertices (every
	 * third entry) into vertices.
	 */
	public void updateSegmets(GPointList<?> vertices, GPointList3D points) {
		PrecisionPointList<?> list = new PrecisionPointList<>();
		int i = 0;
		for (OMPoint p : points) {
			list.addPoint(p.preciseX(), p.preciseY());
			// The post-increment tests the index before counting it, so entries 0, 3, 6 and so on
			// are taken, and six entries give two vertices. Only x and y reach list, and vertices
			// is appended to, never cleared.
			if (i++ % 3 == 0) {
				vertices.addPoint(p);
			}
		}
		segments = ShiftedSegment.createSegments(list, false);
	}

	@Override
	public List<ShiftedSegment> getSegments() {
		return segments;
	}
}
