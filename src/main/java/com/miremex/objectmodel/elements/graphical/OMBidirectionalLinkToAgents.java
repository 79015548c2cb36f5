/*
 * Declares getters and setters for the linked agent type, the peer link, the link type and the
 * animation properties. getAgentType returns the concrete ActiveObjectClass, while setAgentType
 * takes the OMActiveObjectClass interface.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMAgentLinkAnimationProperties;

/**
 * A link to agents of another (or the same) type, whose peer link in that type links back.
 */
public interface OMBidirectionalLinkToAgents extends OMAgentLink {
	/** The agent type linked to (the class itself: callers use it as a container). */
	ActiveObjectClass getAgentType();

	void setAgentType(OMActiveObjectClass agentType);

	OMBidirectionalLinkToAgents getBidirectionalPeer();

	void setBidirectionalPeer(OMBidirectionalLinkToAgents peer);

	AgentLinkTypeEnum getType();

	void setType(AgentLinkTypeEnum type);

	OMAgentLinkAnimationProperties getAnimationProperties();
}
