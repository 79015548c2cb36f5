/*
 * Wraps a Wall model for editing as a polyline. normalize folds the first point's offset into the
 * element's X and Y and rewrites the point list through PointListUtils.toRelative, snap adjusts a
 * point against the walls given earlier to setWalls, and validate checks the point list's shape.
 * The walls field is the state that setWalls and snap share.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.edit.EditorPolyLine;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.INormalizable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.markup.fluid.EditableSegments;
import com.miremex.graphicaleditor.helpers.PathHelper;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.AbstractWall;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.ui.PointListUtils;

import java.util.Collection;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EditableWall extends EditableSegments<Wall> implements EditorPolyLine, INormalizable, IPointable, IValidateable {

	/**
	 * Stays null until setWalls is called, and snap passes it on as it stands.
	 */
	private Collection<AbstractWall> walls;

	public EditableWall(Wall model)	{
		super(model);
	}

	@Override
	public void normalize(IEditable parent)	{
		PointList pl = model.getPointList();

		Point p = pl.getFirstPoint();
		// A first point already at (0, 0) leaves the element unchanged. Example: first point (5,
		// 3) with X 10 and Y 20 moves the element to X 15, Y 23.
		if (p.x != 0 || p.y != 0)	{
			setX(getX() + p.preciseX());
			setY(getY() + p.preciseY());
			model.setPointList(PointListUtils.toRelative(pl));
		}
	}

	public void setWalls(Collection<AbstractWall> walls)	{
		this.walls = walls;
	}

	/**
	 * Snapping uses the collection passed to setWalls, so setWalls must be called first.
	 */
	public void snap(PrecisionPoint pointToSnap) {
		// The element origin goes along with the point, since normalize keeps the point list
		// relative to the element's position.
		PathHelper.snapToWall(getOrigin(), pointToSnap, walls);
	}

	@Override
	public boolean validate(Set<AbstractModelElement> refObjects) {
		// A six-point list is rejected when point 0 and point 3 coincide. Lists of any other size
		// always pass.
		if (model.getPointList().size() == 6)
			return !getPoint(0).equals(getPoint(3));
		return true;
	}
}
