/*
 * Drags one editable or a whole selection by the pointer delta, with optional axis locking, grid
 * snapping, reconnection and validation. A constructor records the starting state (positions,
 * point lists, a bounding box and a set of model elements to exclude). Each update() then
 * recomputes every position from that recorded state plus the current delta, so nothing builds up
 * from step to step. Pointer locations are divided by the handle scale before they reach the base
 * class. commit() reconnects each connectable element that passes validation or has no validation
 * to run.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.UpdateManager;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.Connectable;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.INotSnapable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.markup.EditablePath;
import com.miremex.graphicaleditor.editable.markup.gis.AbstractEditableGIS;
import com.miremex.graphicaleditor.editable.markup.gis.EditableGISPoint;
import com.miremex.graphicaleditor.editable.markup.material.EditableLift;
import com.miremex.graphicaleditor.editable.model.EditableConnector;
import com.miremex.graphicaleditor.editable.presentation.AbstractGroupableEditable;
import com.miremex.graphicaleditor.editable.presentation.EditableGroup;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.ui.GraphicalEditorMessages;
import com.miremex.ui.EditorStrings;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Exactly one of editable and editables is set, depending on the constructor used, and update(),
 * getCoordinatesMessage() and commit() branch on which one is non-null.
 */
public class MoveOperation extends AbstractHandleOperation {
	
	// shared buffers reused while snapping
	private static PrecisionPoint scratchPoint = new PrecisionPoint();
	/**
	 * Being static, these buffers are shared by every instance, so their contents mean something
	 * only between being filled and being read inside one moveSingle or moveMultiple call.
	 */
	private static PrecisionDimension scratchSize = new PrecisionDimension();
	
	protected IEditable editable;
	
	/**
	 * Single mode holds the editable's position at construction. Multi mode holds the recorded
	 * position with the smallest x, e.g. (5,0) and (2,7) give (2,7); the snap is computed from
	 * this point.
	 */
	private PrecisionPoint initialPosition = new PrecisionPoint();
	/**
	 * Owner of the multi-mode reference point, passed to snapPoint so that a lift's half-size
	 * offset applies to it.
	 */
	private IEditable nearestEditable;
	private PointList initialPoints;
	/**
	 * Point lists recorded at construction; each move writes a fresh copy back so the stored lists
	 * stay unchanged.
	 */
	private Map<IEditable, PointList> initialPointsMap;
	protected Collection<IEditable> editables;
	/**
	 * Holds only editables that are not nested inside a selected group, so moveMultiple
	 * repositions only these.
	 */
	private Map<IEditable, PrecisionPoint> initialPositions;

	private String operationString;

	/**
	 * Models and origins of the moved elements, passed to drop, connect and validate.
	 */
	protected HashSet<AbstractModelElement> exclusions;	
	
	// bounding box: minX, minY, maxX, maxY
	double[] bounds = new double[4];
	
	/**
	 * Releases the editable's connections with an empty exclusion set before its starting state is
	 * recorded.
	 */
	public MoveOperation(IEditable ed) {
		editable = ed;

		if (ed instanceof Connectable) {
			((Connectable) ed).drop(Collections.emptySet());
		}
		if (ed instanceof IPositionable) {
			initialPosition = (PrecisionPoint) ((IPositionable) ed).getPosition();
		}
		// Builds the box centred on the origin, shifts it by the centre delta, rotates it about
		// the origin, then moves it to the position. For example, width 10 and height 4 at
		// (100,50), with no delta and no rotation, gives [95,48,105,52].
		if (ed instanceof IResizable) {
			IResizable resizable = (IResizable) ed;
			bounds[0] = -resizable.getWidth() / 2.;
			bounds[1] = -resizable.getHeight() / 2.;
			bounds[2] = resizable.getWidth() / 2.;
			bounds[3] = resizable.getHeight() / 2.;
			Utilities.translatePoints(bounds, resizable.getCenterDelta()[0], resizable.getCenterDelta()[1]);
			if (ed instanceof IRotatable) {
				Utilities.rotatePoints(bounds, ((IRotatable) ed).getRotation(), 0, 0);
			}
			Utilities.translatePoints(bounds, initialPosition.x, initialPosition.y);
		}
		else {
			// An editable without size gets a zero-size box at its position.
			bounds[0] = bounds[2] = initialPosition.x;
			bounds[1] = bounds[3] = initialPosition.y;
		}
		if (ed instanceof IPointable) {
			initialPoints = ((IPointable) ed).getPoints();
		}
		// The single editable validates against everything except its own origin.
		if (ed instanceof IValidateable) {
			setValidation(true);
			exclusions = new HashSet<AbstractModelElement>(1, 1.0F);
			exclusions.add(((IValidateable) ed).getOrigin());
		}
		operationString = new StringBuilder(String.valueOf(GraphicalEditorMessages.moveOperationName)).append(" ").append(ed.getModel().getName()).toString(); //$NON-NLS-1$
	}
	
	public MoveOperation(Collection<IEditable> eds) {	
		editables = eds;
		initialPositions = new HashMap<IEditable, PrecisionPoint>();
		exclusions = new HashSet<AbstractModelElement>();
		
		double[] rectBounds = new double[4];
		HashSet<Group> selectedGroups = new HashSet<Group>();
		
		// Selected groups are collected first, so the ancestor test below works whatever the order
		// of eds.
		for (IEditable ed : eds) {
			if (ed instanceof EditableGroup) {
				selectedGroups.add(((EditableGroup) ed).getModel());
			}
		}
		for (IEditable ed : eds) {
			boolean childOfSelectedGroup = false;
			if (ed instanceof AbstractGroupableEditable) {
				Group parentGroup = ((AbstractGroupableEditable) ed).getModelGroup();
				// Walks up the chain of parent groups. An element in group B, which sits inside
				// selected group A, is marked as a child, and no position is recorded for it.
				while (parentGroup != null) {
					if (selectedGroups.contains(parentGroup)) {
						childOfSelectedGroup = true;
						break;
					}
					parentGroup = parentGroup.getGroup();
				}
			}
			if (!childOfSelectedGroup) {
				// Every editable that is not a child of a selected group must implement
				// IPositionable, or this cast throws.
				final PrecisionPoint position = (PrecisionPoint) ((IPositionable) ed).getPosition();
				initialPositions.put(ed, position);
				if (ed.getModel() != null) {
					if (ed instanceof IResizable) {
						IResizable resizable = (IResizable) ed;
						rectBounds[0] = -resizable.getWidth() / 2.;
						rectBounds[1] = -resizable.getHeight() / 2.;
						rectBounds[2] = resizable.getWidth() / 2.;
						rectBounds[3] = resizable.getHeight() / 2.;
						Utilities.translatePoints(rectBounds, resizable.getCenterDelta()[0], resizable.getCenterDelta()[1]);
						if (ed instanceof IRotatable) {
							Utilities.rotatePoints(rectBounds, ((IRotatable) ed).getRotation(), 0, 0);
						}
						Utilities.translatePoints(rectBounds, position.preciseX(), position.preciseY());
						// Widens the running box to take in this element's rotated box.
						if (rectBounds[0] < bounds[0]) {
							bounds[0] = rectBounds[0];
						}
						if (rectBounds[1] < bounds[1]) {
							bounds[1] = rectBounds[1];
						}
						if (rectBounds[2] > bounds[2]) {
							bounds[2] = rectBounds[2];
						}
						if (rectBounds[3] > bounds[3]) {
							bounds[3] = rectBounds[3];
						}
					}
					else {
						if (position.preciseX() < bounds[0]) {
							bounds[0] = position.preciseX();
						}
						if (position.preciseY() < bounds[1]) {
							bounds[1] = position.preciseY();
						}
						if (position.preciseX() > bounds[2]) {
							bounds[2] = position.preciseX();
						}
						if (position.preciseY() > bounds[3]) {
							bounds[3] = position.preciseY();
						}
					}
				}
			}
			// Point lists are recorded for every pointable, children of selected groups included.
			if (ed instanceof IPointable) {
				if (initialPointsMap == null) {
					initialPointsMap = new HashMap<IEditable, PointList>();
				}
				initialPointsMap.put(ed, ((IPointable) ed).getPoints());
			}
			if (ed instanceof IValidateable) {
				if (exclusions == null) {
					exclusions = new HashSet<AbstractModelElement>(eds.size(), 1.0F);
				}
				exclusions.add(((IValidateable) ed).getOrigin());
				setValidation(true);
			}
			if (ed instanceof IOriginable) {
				IOriginable originable = (IOriginable) ed;
				if (exclusions == null) {
					exclusions = new HashSet<AbstractModelElement>(eds.size(), 1.0F);
				}
				exclusions.add(originable.getOrigin());
			}
			// Every editable's model is excluded, in addition to any origins added above.
			exclusions.add(ed.getModel());
		}
		
		operationString = GraphicalEditorMessages.moveSelectionOperationName;
		
		// Only editables with a recorded position take part. The strict comparison keeps the first
		// of several with equal x.
		initialPosition.setPreciseLocation(Double.MAX_VALUE, Double.MAX_VALUE);
		for (IEditable ed : eds) {
			PrecisionPoint p = initialPositions.get(ed);
			if (p != null && p.preciseX() < initialPosition.preciseX()) {
				initialPosition.setLocation(p);
				nearestEditable = ed;
			}
		}
	}
	
	@Override
	public String getStatusMessage() {
		return GraphicalEditorMessages.moveStatusMessage;
	}
	
	@Override
	public String getCoordinatesMessage() {
	    if (editable instanceof EditableGISPoint) {
	        EditableGISPoint point = (EditableGISPoint) editable;
	        String lat = GISUtils.toGISCoordString(point.getModel().getLatitude(), true);
	        String x = GISUtils.toGISCoordString(point.getModel().getLongitude(), false);
	        // GIS points show latitude and longitude instead of X and Y.
	        return String.format("%s=%s, %s=%s", EditorStrings.latitudeLabel, lat, EditorStrings.longitudeLabel, x); //$NON-NLS-1$
	    }
	    if (editable != null) {
			IPositionable p = ((IPositionable) editable);
			// One decimal place in a field at least four characters wide, e.g. 12.54 shows as
			// "12.5".
			return String.format("X=%4.1f, Y=%4.1f", p.getX(), p.getY()); //$NON-NLS-1$
		}
		if (editables != null) {
			return GraphicalEditorMessages.moveSelectionCoordinates;
		}
		return super.getCoordinatesMessage();
	}

	// converts the location to model coordinates using the handle's scale
	@Override
	public void setStartLocation(Point location) {
		if (getHandle() != null) {
			double zoom = getHandle().getScale();
			location = new PrecisionPoint(location.x / zoom, location.y / zoom);
		}
		super.setStartLocation(location);
	}
	
	@Override
	public void setLocation(Point location) {
		if (getHandle() != null) {
			double zoom = getHandle().getScale();
			location = new PrecisionPoint(location.x / zoom, location.y / zoom);
		}
		super.setLocation(location);
	}
	
	@Override
	public void update() {
		if (editable != null) {
			moveSingle();
		}
		else if (editables != null) {
			moveMultiple();
		}
		// Positions are set before the base class's own update runs.
		super.update();
	}
	
	private void moveSingle() {
		IPositionable cast = (IPositionable) editable;
		
		// Connections are released again on every step before the move, and restored at the end of
		// moveSingle.
		if (editable instanceof Connectable) {
			((Connectable) editable).drop(Collections.emptySet());
		}
		
		Dimension delta = getDelta();
		
		// SHIFT keeps only the larger axis: delta (30,-10) becomes (30,0). On a tie the width is
		// zeroed.
		if (isModifier(SHIFT)) {
			if (Math.abs(delta.preciseWidth()) > Math.abs(delta.preciseHeight())) {
				delta.setHeight(0);
			}
			else {
				delta.setWidth(0);
			}
		}
		
		// The position is always taken from the initial position plus the full delta, never from
		// the previous step.
		final double newX = initialPosition.preciseX() + delta.preciseWidth();
		final double newY = initialPosition.preciseY() + delta.preciseHeight();
		double x1, y1;
		// ALT, or any non-snappable editable, skips snapping.
		if (isModifier(ALT) || !isSnappable()) {
			x1 = newX;
			y1 = newY;
		}
		else {
			scratchPoint.setPreciseLocation(newX, newY);
			snapPoint(editable, scratchPoint, null);
			x1 = scratchPoint.preciseX();
			y1 = scratchPoint.preciseY();
		}
		
		setRoundedPosition(cast, x1, y1);
		// Restores the recorded point list after repositioning; GIS editables are left out of
		// this.
		if (editable instanceof IPointable && !(editable instanceof AbstractEditableGIS)) {
			((IPointable) editable).setPoints(initialPoints.getCopy());
		}
		if (editable instanceof Connectable) {
			((Connectable) editable).connect(exclusions);
		}
		if (isValidation()) {
			setValid(((IValidateable) editable).validate(exclusions));
		}
	}

	/**
	 * For a lift, the point is shifted by minus half its size before snapping and back afterwards.
	 * So a lift 10 wide and 6 high at (23,17) is snapped as (18,14). When preciseDelta is given,
	 * each coordinate of point plus delta is snapped with getSnapped, and the delta is rewritten
	 * to the distance from the point to that snapped target.
	 */
	private void snapPoint(IEditable ed, PrecisionPoint precisionPoint, PrecisionDimension preciseDelta) {
		double deltaX = 0;
		double deltaY = 0;
		
		if (ed instanceof EditableLift) {
			EditableLift el = (EditableLift) ed;
			deltaX = -el.getWidth() / 2.;
			deltaY = -el.getHeight() / 2.;
		}
		
		precisionPoint.translate(deltaX, deltaY);
		
		if (preciseDelta != null) {
			double newX = getSnapManager().getSnapped(precisionPoint.preciseX() + preciseDelta.preciseWidth());
			double newY = getSnapManager().getSnapped(precisionPoint.preciseY() + preciseDelta.preciseHeight());
			preciseDelta.setPreciseSize(newX - precisionPoint.preciseX(), newY - precisionPoint.preciseY());
		}
		// The point itself is also snapped, which is what moveSingle reads back; moveMultiple uses
		// only the rewritten delta.
		getSnapManager().snap(precisionPoint);

		precisionPoint.translate(-deltaX, -deltaY);
	}

	private void setRoundedPosition(IPositionable p, double x, double y) {
		p.setPosition(Utilities.getRounded(x), Utilities.getRounded(y));
	}
	
	/**
	 * A single INotSnapable editable anywhere in the selection turns snapping off for the whole
	 * move.
	 */
	private boolean isSnappable() {
		if (editable instanceof INotSnapable) {
			return false;
		}
		if (editables != null) {
			for (IEditable ed : editables) {
				if (ed instanceof INotSnapable) {
					return false;
				}
			}
		}
		return true;
	}

	private void moveMultiple() {		
		// Validity starts true and is cleared by any editable that fails in the second loop.
		if (isValidation()) {
			setValid(true);
		}
		// Updates are suspended while many elements move, and the finally block resumes them even
		// if something throws.
		UpdateManager.blockUpdates();
		try {
			final Dimension delta = getDelta();

			if (isModifier(SHIFT)) {
				if (Math.abs(delta.preciseWidth()) > Math.abs(delta.preciseHeight())) {
					delta.setHeight(0);
				} else {
					delta.setWidth(0);
				}
			}

			double snappedDeltaX = delta.preciseWidth();
			double snappedDeltaY = delta.preciseHeight();
			// The snapped delta of the reference point is applied to every editable, so their
			// offsets from each other do not change.
			if (!isModifier(ALT) && isSnappable()) {
				scratchPoint.setPreciseLocation(initialPosition);
				scratchSize.setSize(delta);
				snapPoint(nearestEditable, scratchPoint, scratchSize);
				snappedDeltaX = scratchSize.preciseWidth();
				snappedDeltaY = scratchSize.preciseHeight();
			}
			
			// First pass: moves every editable that has a recorded position and releases
			// connections, except on EditableConnector. This pass runs over all editables before
			// any reconnect.
			for (IEditable ed : editables) {
				// This cast covers every editable, children of selected groups included.
				IPositionable positionable = (IPositionable) ed;
				PrecisionPoint p = initialPositions.get(ed);
				if (p != null) {
					setRoundedPosition(positionable, p.preciseX() + snappedDeltaX,
							p.preciseY() + snappedDeltaY);
				}
				if (ed instanceof Connectable && !(ed instanceof EditableConnector)) {
					((Connectable) ed).drop(exclusions);
				}
			}
			// Second pass: restores point lists, reconnects every Connectable except EditablePath,
			// and validates. It runs once all positions are final, so each connect sees the others
			// at their new places.
			for (IEditable ed : editables) {
				if (ed instanceof IPointable && !(ed instanceof AbstractEditableGIS)) {
					((IPointable) ed).setPoints(initialPointsMap.get(ed).getCopy());
				}
				if (ed instanceof Connectable && !(ed instanceof EditablePath)) {
					((Connectable) ed).connect(exclusions);
				}
				// One failing editable marks the whole move invalid.
				if (ed instanceof IValidateable && !((IValidateable) ed).validate(exclusions)) {
					setValid(false);
				}
			}
		} finally {
			UpdateManager.unblockUpdates();
		}
	}
	
	@Override
	public void commit() {
		// After the base commit, each connectable that passes validation, or is not validateable,
		// is connected again; one that fails stays released.
		super.commit();
		if (editables != null) {
			for (IEditable ed : editables) {
				boolean isValid = true;
				if (ed instanceof IValidateable) {
					isValid = ((IValidateable) ed).validate(exclusions);
				}
				if (isValid && ed instanceof Connectable && !(ed instanceof EditablePath)) {
					((Connectable) ed).connect(exclusions);
				}
			}
		}
		else if (editable != null) {
			boolean isValid = true;
			if (editable instanceof IValidateable) {
				isValid = ((IValidateable) editable).validate(exclusions);
			}
			if (isValid && editable instanceof Connectable) {
				((Connectable) editable).connect(exclusions);
			}
		}
	}
	
	@Override
	public String getOperationString() {
		return operationString;
	}
	
	public Point getInitialPosition() {
		return initialPosition;
	}
}
