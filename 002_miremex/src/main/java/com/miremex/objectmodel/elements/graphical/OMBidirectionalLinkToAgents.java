package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMAgentLinkAnimationProperties;

/**
 * A link to agents of another (or the same) type, whose peer link in that type links back.
 */
public interface OMBidirectionalLinkToAgents extends OMAbstractGraphicalElement {
	OMActiveObjectClass getAgentType();

	void setAgentType(OMActiveObjectClass agentType);

	OMBidirectionalLinkToAgents getBidirectionalPeer();

	void setBidirectionalPeer(OMBidirectionalLinkToAgents peer);

	AgentLinkTypeEnum getType();

	void setType(AgentLinkTypeEnum type);

	OMAgentLinkAnimationProperties getAnimationProperties();
}
