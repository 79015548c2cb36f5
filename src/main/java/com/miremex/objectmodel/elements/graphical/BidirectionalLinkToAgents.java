/*
 * Takes the direction from the peer rather than from the inherited flag. isBidirectional answers
 * from bidirectionalPeer, so setBidirectional still fires a change but does not affect the result.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * A link to agents whose "Bidirectional Peer" is the link in the other agent type that links back
 * (the link itself when both ends are in one type); without a peer it is one-way.
 */
public class BidirectionalLinkToAgents extends AgentLink implements OMBidirectionalLinkToAgents {

	@PropertyName("Bidirectional Peer")
	private BidirectionalLinkToAgents bidirectionalPeer;

	public BidirectionalLinkToAgents() {
	}

	@Override
	public BidirectionalLinkToAgents getBidirectionalPeer() {
		return bidirectionalPeer;
	}

	@Override
	public void setBidirectionalPeer(OMBidirectionalLinkToAgents peer) {
		BidirectionalLinkToAgents old = this.bidirectionalPeer;
		// Sets only this side; the peer's own peer field is left as it is. The argument must be a
		// BidirectionalLinkToAgents or null.
		this.bidirectionalPeer = (BidirectionalLinkToAgents) peer;
		firePropertyChange("Bidirectional Peer", old, peer);
	}

	/** Both ways exactly when it has a peer. */
	@Override
	public boolean isBidirectional() {
		return bidirectionalPeer != null;
	}
}
