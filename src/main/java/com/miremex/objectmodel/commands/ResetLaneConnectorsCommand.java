/*
 * Rebuilds a junction's lane connectors as one StepsCommand. It first deletes the existing
 * connectors for the road (all of them when road is null), then has the junction generate new
 * ones. It gives each new connector an id and a name that is free in the junction's parent
 * container, and adds it through a create command. Undo runs these steps backwards.
 */
package com.miremex.objectmodel.commands;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.markup.road.LaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.support.RoadEnd;
import com.miremex.ui.ElementNames;
import com.miremex.util.IdGenerator;

import java.util.List;

/**
 * Gives a junction the default lane connectors again: those of the road (or of all its roads)
 * are replaced by new ones that lead each arriving lane to the leaving lanes of the other road
 * ends. Undo puts the former connectors back.
 */
public class ResetLaneConnectorsCommand extends StepsCommand {
	private final RoadJunction junction;
	private final Road road;

	public ResetLaneConnectorsCommand(RoadJunction junction, Road road) {
		this.junction = junction;
		this.road = road;
	}

	public ResetLaneConnectorsCommand(RoadJunction junction) {
		this(junction, null);
	}

	public ResetLaneConnectorsCommand(OMRoadJunction junction) {
		this((RoadJunction) junction, null);
	}

	/** A new lane connector (not added) from lane fromLane of end from to lane toLane of end to. */
	public static LaneConnector createLaneConnector(RoadJunction junction, RoadEnd from, RoadEnd to, int fromLane, int toLane) {
		return LaneConnector.create(junction, from, to, fromLane, toLane);
	}

	@Override
	protected void makeSteps() {
		// A null junction yields no steps, so execute, undo and redo then do nothing.
		if (junction == null) {
			return;
		}
		RelatedCommandsFactory.deleteLaneConnectors(junction, road, this::step);
		// Runs only after the delete steps have already executed.
		List<LaneConnector> created = junction.createLaneConnectors(road);
		AbstractContainerElement names = ObjModelUtils.getParentContainer(junction);
		// All names are asked for in one call so that they also differ from each other: with X and
		// X1 taken, three names come back as X2, X3 and X4. Without a parent container the names
		// are the base name plus the index, counting from 0.
		List<String> free = names == null ? null : names.getFreeElementNames(ElementNames.LANE_CONNECTOR, created.size());
		for (int i = 0; i < created.size(); i++) {
			LaneConnector c = created.get(i);
			c.setId(IdGenerator.getId());
			c.setName(free == null ? ElementNames.LANE_CONNECTOR + i : free.get(i));
			step(PropertyChangeCommandFactory.createCreateCommand(junction, c));
		}
	}

	@Override
	public String getCommandName() {
		return "Reset Lane Connectors";
	}
}
