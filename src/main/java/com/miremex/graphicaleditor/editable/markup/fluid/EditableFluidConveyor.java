/*
 * Bulk conveyor belt editable whose point list stays relative to its position. normalize shifts
 * the position by the first point and rebases the list; validate rejects a two-vertex belt of zero
 * length.
 */
package com.miremex.graphicaleditor.editable.markup.fluid;

import com.miremex.graphicaleditor.edit.EditorPolyLine;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.INormalizable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.fluid.BulkConveyorBelt;
import com.miremex.ui.PointListUtils;

import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

/**
 * Editable of a bulk conveyor belt: segments, three points per vertex, relative to the position,
 * which normalize keeps on the first vertex.
 */
public class EditableFluidConveyor extends EditableSegments<BulkConveyorBelt> implements EditorPolyLine, INormalizable, IValidateable {

	public EditableFluidConveyor(BulkConveyorBelt model) {
		super(model);
	}

	@Override
	public void normalize(IEditable changed) {
		PointList points = model.getPointList();
		Point first = points.getFirstPoint();
		// Skipped when the first point is already at the origin. Example: a first point of (5, -2)
		// moves the position by (5, -2), and the list is rebased to start at (0, 0).
		if (first.preciseX() != 0 || first.preciseY() != 0) {
			setX(getX() + first.preciseX());
			setY(getY() + first.preciseY());
			model.setPointList(PointListUtils.toRelative(points));
		}
	}

	/** With two vertices only, they must not coincide. */
	@Override
	public boolean validate(Set<AbstractModelElement> elements) {
		// Six points means two vertices of three points each; points 0 and 3 are the first point
		// of each vertex.
		if (getPointsCount() == 6) {
			return !getPoint(0).equals(getPoint(3));
		}
		return true;
	}
}
