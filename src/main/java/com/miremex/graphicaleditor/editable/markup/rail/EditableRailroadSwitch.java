/*
 * Binds a railroad switch to the point-node editable and marks it, through RailConnectable, as an
 * element that tracks connect to.
 */
package com.miremex.graphicaleditor.editable.markup.rail;

import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;

/**
 * Editable of a railroad switch: a node where tracks meet; the tracks' ends hanging on it follow
 * it, and dropped on a track it splits the track there.
 */
public class EditableRailroadSwitch extends AbstractEditablePointNode<RailroadSwitch> implements RailConnectable {

	public EditableRailroadSwitch(RailroadSwitch model) {
		super(model);
	}
}
