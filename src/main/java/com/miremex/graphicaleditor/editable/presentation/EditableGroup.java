/*
 * Makes a group rotatable and groupable about its own position. It reports that its x, y and
 * rotation change together, and it gives a zero centre offset because the position already is the
 * centre.
 */
package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.ICenterable;
import com.miremex.objectmodel.elements.graphical.shapes.Group;

import java.util.Set;

/**
 * Editable of a group: moved and turned about its position, which is its centre (its members'
 * coordinates are relative to it; GroupEditor sizes the group from their figures).
 */
public class EditableGroup extends AbstractGroupableRotatableEditable<Group> implements ICenterable {

	/**
	 * The names of the properties an edit of the group touches; the one shared set is returned by
	 * getAffectedProperties on every call.
	 */
	private static final Set<String> affectedProperties = Utilities.createHashSet("x", "y", "Rotation");

	/**
	 * One array reused across calls, so every caller of getCenterDelta receives this same
	 * instance.
	 */
	private final double[] centerDelta = { 0, 0 };

	public EditableGroup(Group model) {
		super(model);
	}

	@Override
	public Set<String> getAffectedProperties() {
		return affectedProperties;
	}

	/** The position is the centre: always {0, 0}. */
	@Override
	public double[] getCenterDelta() {
		// Both entries are reset on every call, so whatever a caller wrote into the shared array
		// earlier is discarded before it is returned.
		centerDelta[0] = 0;
		centerDelta[1] = 0;
		return centerDelta;
	}
}
