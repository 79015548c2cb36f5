/*
 * Collects the roads to handle: the given one, or each distinct road entering or leaving the
 * junction. For each road with no stopline tied to this junction, the road creates one, which gets
 * a fresh id and a free name and is recorded through step as a creation command. The work happens
 * in makeSteps.
 */
package com.miremex.objectmodel.commands;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.util.IdGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the road (or every road of the junction) a stopline where its lanes arrive at the
 * junction, unless it has one for the junction. Undo removes them.
 */
public class CreateStoplinesCommand extends StepsCommand {
	/**
	 * Base name for new stoplines; the junction's parent container turns it into a free name.
	 */
	static final String STOPLINE = "stopline";

	private final RoadJunction junction;
	private final Road road;

	public CreateStoplinesCommand(RoadJunction junction, Road road) {
		this.junction = junction;
		this.road = road;
	}

	public CreateStoplinesCommand(RoadJunction junction) {
		this(junction, null);
	}

	@Override
	protected void makeSteps() {
		// A null junction gives no steps.
		if (junction == null) {
			return;
		}
		List<Road> roads = new ArrayList<>();
		if (road != null) {
			roads.add(road);
		} else {
			// A road that both enters and leaves the junction is listed once; incoming roads come
			// first, then outgoing ones.
			for (IConnection c : junction.getIncomingConnections()) {
				if (c instanceof Road r && !roads.contains(r)) {
					roads.add(r);
				}
			}
			for (IConnection c : junction.getOutgoingConnections()) {
				if (c instanceof Road r && !roads.contains(r)) {
					roads.add(r);
				}
			}
		}
		// Names are made free in the junction's container, not in the road; when there is no such
		// container, every stopline is named plain stopline.
		AbstractContainerElement names = ObjModelUtils.getParentContainer(junction);
		for (Road r : roads) {
			// Compares by identity: a stopline for this very junction object means the road is
			// skipped.
			if (r.getStopLines().stream().anyMatch(s -> s.getJunction() == junction)) {
				continue;
			}
			RoadStopline stopline = r.createStopline(junction);
			// When the road returns null, it gets no stopline and no step.
			if (stopline != null) {
				stopline.setId(IdGenerator.getId());
				stopline.setName(names == null ? STOPLINE : names.getFreeElementName(STOPLINE));
				step(PropertyChangeCommandFactory.createCreateCommand(r, stopline));
			}
		}
	}

	@Override
	public String getCommandName() {
		return "Create Stoplines";
	}
}
