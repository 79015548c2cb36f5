/*
 * Binds a road model to the connectable segments editable and marks it, through RoadConnectable,
 * as something other roads connect to.
 */
package com.miremex.graphicaleditor.editable.markup.road;

import com.miremex.graphicaleditor.editable.EditableConnectableSegments;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;

/**
 * Editable of a road: segments (three points per vertex) whose ends attach to junctions, network
 * ports or other roads (which are then split there); RoadEditor adds the lane and stopline updates.
 */
public class EditableRoad extends EditableConnectableSegments<Road> implements RoadConnectable {

	public EditableRoad(Road model) {
		super(model);
	}
}
