/*
 * Exposes a serpentine queue's point list for point-based editing and checks that its shape is
 * usable. Single points and the count are read from the model's list. getPoints hands out a copy,
 * so changes to it only take effect once passed back to setPoints, which replaces the model's
 * list.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueSerpentine;

import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

/**
 * Editable of a serpentine queue: three points per turn (the turn's point, then two points whose distance from
 * it is the turn's radius), relative to the position.
 */
public class EditableQueueSerpentine extends AbstractOriginableEditable<QueueSerpentine> implements IPointable, IValidateable {

	public EditableQueueSerpentine(QueueSerpentine model) {
		super(model);
	}

	@Override
	public Set<String> getAffectedProperties() {
		return null;
	}

	@Override
	public Point getPoint(int index) {
		return model.getPointList().getPoint(index);
	}

	/** A copy: edits reach the model through setPoints only. */
	@Override
	public PointList getPoints() {
		return model.getPointList().getCopy();
	}

	@Override
	public void setPoints(PointList points) {
		model.setPointList(points);
	}

	@Override
	public int getPointsCount() {
		return model.getPointList().size();
	}

	/** With two turns only, they must not coincide. */
	@Override
	public boolean validate(Set<AbstractModelElement> elements) {
		if (getPointsCount() == 6) {
			// Six points are exactly two turns of three, and points 0 and 3 are the turns' own
			// points, so equal ones would fold the queue onto one spot.
			return !getPoint(0).equals(getPoint(3));
		}
		return true;
	}
}
