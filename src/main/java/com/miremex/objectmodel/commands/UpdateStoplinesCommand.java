/*
 * For each stopline of the road that belongs to a junction, asks the road for a freshly computed
 * one. Its placement is copied onto the existing stopline through a RecomputeCommand, or the
 * stopline is deleted when none can be made.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;

/**
 * Puts the road's junction stoplines back where its lanes arrive at their junctions (after the
 * road changed); one whose junction is no longer an end of the road, or where no lane arrives any
 * more, is deleted.
 */
public class UpdateStoplinesCommand extends StepsCommand {
	private final Road road;

	public UpdateStoplinesCommand(Road road) {
		this.road = road;
	}

	@Override
	protected void makeSteps() {
		for (RoadStopline s : road.getStopLines()) {
			// Stoplines not tied to a junction are left alone.
			if (s.getJunction() == null) {
				continue;
			}
			RoadStopline fresh = road.createStopline(s.getJunction());
			if (fresh == null) {
				step(PropertyChangeCommandFactory.createDeleteCommand(s));
			} else {
				step(new RecomputeCommand(s, () -> {
					s.setOffset(fresh.getOffset());
					s.setOnForwardSide(fresh.isOnForwardSide());
					s.setRightLane(fresh.getRightLane());
					s.setLeftLane(fresh.getLeftLane());
					s.setX(fresh.getX());
					s.setY(fresh.getY());
				}, getCommandName()));
			}
		}
	}

	@Override
	public String getCommandName() {
		return "Update Stoplines";
	}
}
