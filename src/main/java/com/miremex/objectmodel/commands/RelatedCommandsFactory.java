/*
 * Builds delete commands for a junction's lane connectors and either adds them to a list, for the
 * caller to run, or passes them to a consumer.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.graphical.markup.road.LaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;

import java.util.List;
import java.util.function.Consumer;

/**
 * Commands for the elements that depend on another one.
 */
public final class RelatedCommandsFactory {
	private RelatedCommandsFactory() {
	}

	/**
	 * Adds to commands a delete command for each lane connector of the junction from or to the
	 * road (all of them when road is null).
	 */
	public static void deleteLaneConnectors(RoadJunction junction, Road road, List<? super ICommand> commands) {
		// The cast picks the Consumer overload; here the commands are only collected, not
		// executed.
		deleteLaneConnectors(junction, road, (Consumer<ICommand>) commands::add);
	}

	/**
	 * Package-private so that a StepsCommand can pass its step method, which executes each delete
	 * as soon as it is made.
	 */
	static void deleteLaneConnectors(RoadJunction junction, Road road, Consumer<ICommand> commands) {
		for (LaneConnector c : junction.getLaneConnectors(road)) {
			commands.accept(PropertyChangeCommandFactory.createDeleteCommand(c));
		}
	}
}
