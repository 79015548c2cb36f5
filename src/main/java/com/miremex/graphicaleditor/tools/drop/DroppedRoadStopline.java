/*
 * Extends the road-element drop so that a stopline landing on a road also gets its left lane set
 * to the lane count of the side it stands on.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.objectmodel.elements.util.RoadUtilities;

public class DroppedRoadStopline extends DroppedRoadElement<RoadStopline> {

	public DroppedRoadStopline(DropTool tool, RoadStopline element) {
		super(tool, element);
	}

	@Override
	protected void makeChanges() {
		super.makeChanges();
		// Runs after the reparenting, so it checks the new parent. Under a road network, no lane
		// is adjusted.
		if (element.getParent() instanceof Road) {
			Road r = (Road) element.getParent();
			// For example, a stopline on the forward side of a road with 2 forward lanes gets left
			// lane 2.
			final int position = element.isOnForwardSide() ? r.getForwardLanesCount() : RoadUtilities.getBackwardLanesCount(r);
			if (element.getLeftLane() != position) {
				element.setLeftLane(position);
			}
		}
	}
}
