/*
 * Models a junction that holds lane connectors and traffic lights, and builds new connectors from
 * the road ends RoadUtilities finds around it. createLaneConnectors only returns them, so the
 * caller adds them; getLaneConnectors(Road) filters the ones already present.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.graphical.markup.AbstractContainerMarkup;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.markup.IConnectableNode;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.objectmodel.support.RoadEnd;

import java.util.ArrayList;
import java.util.List;

/**
 * A junction: the node where roads start or end. Its members are the lane connectors that lead
 * the arriving lanes of one road end to the leaving lanes of another, and the traffic lights. A
 * "Fake node" only joins the two halves of a split road.
 */
public class RoadJunction extends AbstractContainerMarkup implements OMRoadJunction, IConnectableNode, IRoadElement {
	private static final long serialVersionUID = 1L;

	@PropertyName("Fake node")
	private boolean fakeNode;

	public RoadJunction() {
	}

	@Override
	public boolean acceptAsChild(AbstractModelElement element) {
		// Only lane connectors and traffic lights may be children; anything else is refused.
		return element instanceof LaneConnector || element instanceof TrafficLight;
	}

	public List<LaneConnector> getLaneConnectors() {
		return getChildren(LaneConnector.class);
	}

	/** The lane connectors from or to the road (all of them for null). */
	public List<LaneConnector> getLaneConnectors(Road road) {
		List<LaneConnector> result = new ArrayList<>();
		for (LaneConnector c : getLaneConnectors()) {
			// Roads are compared by identity, and a null road matches every connector.
			if (road == null || c.getSource() == road || c.getTarget() == road) {
				result.add(c);
			}
		}
		return result;
	}

	/**
	 * New lane connectors (not added) that lead the arriving lanes of each road end to the leaving
	 * lanes of every other end (a dead end, the only end, leads back into itself); only those from
	 * or to the road, or all for null. From m lanes to n lanes they pair lane i with lane i, the
	 * lanes past the smaller count with its last lane.
	 */
	public List<LaneConnector> createLaneConnectors(Road road) {
		List<RoadEnd> ends = new ArrayList<>();
		RoadUtilities.createRoadEnds(this, ends);
		List<LaneConnector> result = new ArrayList<>();
		for (RoadEnd from : ends) {
			for (RoadEnd to : ends) {
				// A pair is skipped when it is one end paired with itself while other ends exist,
				// or when a road is given and neither end belongs to it.
				if ((from == to && ends.size() > 1) || (road != null && from.getElement() != road && to.getElement() != road)) {
					continue;
				}
				int m = from.getForwardLanesCount(), n = to.getBackwardLanesCount();
				// Example: 3 arriving lanes to 2 leaving ones give the pairs (0,0), (1,1) and
				// (2,1); 1 to 3 give (0,0), (0,1) and (0,2). If either count is 0, no connector is
				// made.
				for (int i = 0; m > 0 && n > 0 && i < Math.max(m, n); i++) {
					result.add(LaneConnector.create(this, from, to, Math.min(i, m - 1), Math.min(i, n - 1)));
				}
			}
		}
		return result;
	}

	public boolean isFakeNode() {
		return fakeNode;
	}

	public void setFakeNode(boolean fakeNode) {
		boolean old = this.fakeNode;
		this.fakeNode = fakeNode;
		firePropertyChange("Fake node", old, fakeNode);
	}
}
