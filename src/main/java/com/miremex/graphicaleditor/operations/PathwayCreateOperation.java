/*
 * Rebuilds the radius of every anchor on each update while a pathway is created. It reads the
 * current radii, moves the point at lastIndex to the pointer relative to the start location, and
 * picks the new radius either from the drag or from the previous anchor. It then writes all radii
 * back. For a queue serpentine, one height is converted into each anchor's radius instead.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.PathwayUtilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.ped.EditableQueueSerpentine;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Creation of a pathway or a queue serpentine. Their control points are no tangents but the
 * radius of each turn (both control points at that distance across the anchor). The anchor at
 * lastIndex follows the pointer and takes the radius of the anchor before it; a drag from a press
 * (allowed from the first one) sets the radius of the pressed anchor to the drag length. A queue
 * serpentine keeps one height for all its turns.
 */
public class PathwayCreateOperation extends PathCreateOperation {

	public PathwayCreateOperation(IEditable ed) {
		super(ed);
	}

	@Override
	protected void updatePoints(PointList list) {
		// Each anchor owns three list points, so anchor i is read at index 3 * i; for example, 9
		// points give 3 anchors and radii[0..2].
		int anchors = list.size() / 3;
		double[] radii = new double[anchors];
		for (int i = 0; i < anchors; i++) {
			radii[i] = PathwayUtilities.getRadius(list, 3 * i);
		}
		// List points are relative to the start location, so the pointer is shifted by it before
		// it is stored.
		PrecisionPoint tmp = new PrecisionPoint(getLocation().preciseX() - getStartLocation().preciseX(),
				getLocation().preciseY() - getStartLocation().preciseY());
		list.setPoint(tmp, lastIndex);
		// Integer division maps the moved point to its anchor; for example, lastIndex 7 gives
		// anchor 2.
		int last = lastIndex / 3;
		if (isDragging) {
			radii[last] = tangentPoint.getDistance(new PrecisionPoint(getLocation()));
			// Before any mouse-up the drag comes from the very first press, so the first anchor
			// takes the same radius as well.
			if (mouseUpsCount == 0) {
				radii[0] = radii[last];
			}
		} else if (last > 0) {
			radii[last] = radii[last - 1];
		}
		if (editable instanceof EditableQueueSerpentine) {
			// While dragging, the dragged radius becomes the common height; otherwise the first
			// anchor's radius is used.
			double height = isDragging ? radii[last] : radii[0];
			for (int i = 0; i < anchors; i++) {
				PathwayUtilities.setRadius(list, 3 * i, PathwayUtilities.getRadiusByHeight(list, 3 * i, height));
			}
		} else {
			for (int i = 0; i < anchors; i++) {
				PathwayUtilities.setRadius(list, 3 * i, radii[i]);
			}
		}
	}
}
