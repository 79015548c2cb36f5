/*
 * Finds the junctions touched by a set of edited elements and builds one StepsCommand per junction
 * that lays its lane connectors out again. A connector whose layOut succeeds takes the geometry of
 * the laid-out result through a RecomputeCommand, so undo restores the old values. A connector for
 * which layOut returns null is deleted.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.graphical.markup.road.LaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lays the lane connectors of a junction out again for its roads as they are now (after roads or
 * the junction moved); a connector that no longer fits (its road or lane is gone) is deleted.
 */
public class UpdateLaneConnectorsCommand extends StepsCommand {
	private final RoadJunction junction;

	public UpdateLaneConnectorsCommand(RoadJunction junction) {
		this.junction = junction;
	}

	/**
	 * One command per junction among the elements, at the ends of roads among them, or inside
	 * them (networks, groups).
	 */
	public static List<ICommand> createCommands(Collection<? extends AbstractModelElement> elements) {
		// The LinkedHashSet holds each junction once, in the order first met, even when several
		// roads, or both ends of one road, lead to it.
		Set<RoadJunction> junctions = new LinkedHashSet<>();
		collect(elements, junctions);
		List<ICommand> result = new ArrayList<>();
		junctions.forEach(j -> result.add(new UpdateLaneConnectorsCommand(j)));
		return result;
	}

	private static void collect(Collection<? extends AbstractModelElement> elements, Set<RoadJunction> junctions) {
		for (AbstractModelElement e : elements) {
			if (e instanceof RoadJunction j) {
				junctions.add(j);
			} else if (e instanceof Road r) {
				if (r.getSource() instanceof RoadJunction j) {
					junctions.add(j);
				}
				if (r.getTarget() instanceof RoadJunction j) {
					junctions.add(j);
				}
			}
			// Containers are searched recursively, but a junction's own children are not.
			if (e instanceof IReadContainer c && !(e instanceof RoadJunction)) {
				collect(c.getChildren(), junctions);
			}
		}
	}

	@Override
	protected void makeSteps() {
		for (LaneConnector c : junction.getLaneConnectors()) {
			// layOut returns null when the connector no longer fits; otherwise its X, Y and point
			// list are copied onto c inside the recompute.
			LaneConnector laid = c.layOut(junction);
			if (laid == null) {
				step(PropertyChangeCommandFactory.createDeleteCommand(c));
			} else {
				step(new RecomputeCommand(c, () -> {
					c.setX(laid.getX());
					c.setY(laid.getY());
					c.setPointList(laid.getPointList());
				}, getCommandName()));
			}
		}
	}

	@Override
	public String getCommandName() {
		return "Update Lane Connectors";
	}
}
