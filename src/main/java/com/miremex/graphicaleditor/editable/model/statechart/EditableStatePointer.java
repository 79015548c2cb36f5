/*
 * Edits an initial state pointer as a point list held relative to its position, with a target end
 * only. Points change by replacing the whole list. setPoint sends the last point through
 * setTargetPoint, which finds the state under it, records it as target and pins the end to its
 * border. normalize redoes that pinning for an existing target, connectTarget attaches only when
 * no target is set, and drop releases the target unless it is edited along with the pointer.
 */
package com.miremex.graphicaleditor.editable.model.statechart;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.INormalizable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.helpers.StateChartHelper;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.statechart.InitialStatePointer;

import java.util.Collections;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Editable of an initial state pointer: a line from its free start (point 0) to its target state
 * (last point), points relative to (x, y). It has no source; its target end snaps onto the state
 * under it.
 */
public class EditableStatePointer extends AbstractStateChartEditable<InitialStatePointer>
		implements INormalizable, IPointable, EditableStateConnection {

	/**
	 * Besides x and y, an edit reports a change of the point list.
	 */
	private static final Set<String> affectedProperties = Utilities.createHashSet(new String[] { "x", "y", "pointlist changed" });

	/** Scratch points, meaningful within one call only. */
	protected PrecisionPoint tempPoint = new PrecisionPoint();
	/**
	 * Holds the second-to-last point, the one the target end is aimed from.
	 */
	protected PrecisionPoint tempPoint2 = new PrecisionPoint();

	public EditableStatePointer(InitialStatePointer model) {
		super(model);
	}

	@Override
	public Set<String> getAffectedProperties() {
		return affectedProperties;
	}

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

	@Override
	public Point getPoint(int index) {
		return model.getPointList().getPoint(index);
	}

	/** The last point goes through setTargetPoint (snapped, target reset); others are set as given. */
	@Override
	public void setPoint(Point point, int index) {
		if (index == getPointsCount() - 1) {
			// Stored points are relative and setTargetPoint expects an absolute location, so the
			// position is added first. Example: point (5, 0) at position (100, 50) becomes (105,
			// 50).
			setTargetPoint(point.getTranslated(new PrecisionPoint(getX(), getY())));
		} else {
			PointList points = getPoints();
			points.setPoint(point, index);
			setPoints(points);
		}
	}

	@Override
	public boolean isSourceConnected() {
		// A pointer has no source state, so its start never counts as connected.
		return false;
	}

	@Override
	public boolean isTargetConnected() {
		return model.getTarget() != null;
	}

	@Override
	public Point getSourcePoint() {
		return getPoint(0).getTranslated(new PrecisionPoint(getX(), getY()));
	}

	@Override
	public Point getTargetPoint() {
		return getPoint(getPointsCount() - 1).getTranslated(new PrecisionPoint(getX(), getY()));
	}

	@Override
	public void setSourcePoint(Point location) {
		PointList points = getPoints();
		// The absolute location is made relative by subtracting the position before it is stored.
		points.setPoint(new PrecisionPoint(location.preciseX() - getX(), location.preciseY() - getY()), 0);
		setPoints(points);
	}

	/**
	 * The target becomes the state under the (absolute) location, or none; on a state the end is
	 * put on its border, aimed from the point before it.
	 */
	@Override
	public void setTargetPoint(Point location) {
		PointList points = getPoints();
		// Searched with an empty selection, unlike connectTarget, which passes the caller's.
		IConnectable target = StateChartHelper.findConnectableTarget(location, this, Collections.<AbstractModelElement>emptySet());
		tempPoint.setPreciseLocation(location.preciseX(), location.preciseY());
		if (target != null) {
			points.getPoint(tempPoint2, points.size() - 2);
			// Made absolute so the helper works in the same space as the location.
			tempPoint2.translate(new PrecisionPoint(getX(), getY()));
			StateChartHelper.findConnectablePoint(target, tempPoint, tempPoint2);
		}
		// Runs whether or not a state was found, so a free end stays where it was dropped.
		tempPoint.translate(new PrecisionPoint(-getX(), -getY()));
		// Set even when null, so dropping on empty space detaches the pointer.
		model.setTarget(target);
		points.setPoint(tempPoint, points.size() - 1);
		setPoints(points);
	}

	@Override
	public void connectSource(Point point, Set<AbstractModelElement> selection) {
	}

	/** Takes the state under the target end if the pointer has no target yet. */
	@Override
	public void connectTarget(Point location, Set<AbstractModelElement> selection) {
		if (model.getTarget() == null) {
			IConnectable target = StateChartHelper.findConnectableTarget(location, this, selection);
			if (target != null) {
				model.setTarget(target);
				// normalize then pins the end onto the new target's border.
				normalize(null);
			}
		}
	}

	/** Lets the target go unless it is edited too (or is a state no longer in the class). */
	@Override
	public void drop(Set<AbstractModelElement> selection) {
		IConnectable target = model.getTarget();
		if (target != null && !selection.contains(target) && ((AbstractModelElement) target).getParent() != null) {
			model.setTarget(null);
		}
	}

	/** Puts the target end back on the target's border (the target may have moved). */
	@Override
	public void normalize(IEditable changed) {
		// With no target there is no border to pin to, so a free end is left where it is.
		if (model.getTarget() == null) {
			return;
		}
		PointList points = getPoints();
		points.getPoint(tempPoint, points.size() - 1);
		points.getPoint(tempPoint2, points.size() - 2);
		// The helper works on absolute points, so the position is added to both and taken off the
		// end again before storing.
		tempPoint.translate(new PrecisionPoint(getX(), getY()));
		tempPoint2.translate(new PrecisionPoint(getX(), getY()));
		StateChartHelper.findConnectablePoint(model.getTarget(), tempPoint, tempPoint2);
		tempPoint.translate(new PrecisionPoint(-getX(), -getY()));
		points.setPoint(tempPoint, points.size() - 1);
		setPoints(points);
	}

	@Override
	public void setSource(IConnectable source) {
	}

	@Override
	public void setTarget(IConnectable target) {
		// Setting the same target again leaves the model untouched.
		if (!Utilities.equals(target, model.getTarget())) {
			model.setTarget(target);
		}
	}

	@Override
	public IConnectable getSource() {
		return null;
	}

	@Override
	public IConnectable getTarget() {
		return model.getTarget();
	}

	@Override
	public boolean isSourceHanging() {
		return false;
	}

	@Override
	public boolean isTargetHanging() {
		// Reads the origin's target, not the copy's, so an end counts as free only if it was free
		// before the edit.
		return !arePointsChanging() && getOrigin().getTarget() == null;
	}

	/** True for the edited pointer itself; the hanging copies made for a state edit say false. */
	@Override
	public boolean arePointsChanging() {
		return true;
	}

	/** The pointer's line must not shrink to a point. */
	@Override
	public boolean validate(Set<AbstractModelElement> elements) {
		// With a single point the first and last are the same, so that pointer is invalid too.
		return !getPoints().getFirstPoint().equals(getPoints().getLastPoint());
	}
}
