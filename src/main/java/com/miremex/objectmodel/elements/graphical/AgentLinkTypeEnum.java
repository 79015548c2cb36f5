/*
 * Chooses between a link to a single agent and a collection of linked agents.
 */
package com.miremex.objectmodel.elements.graphical;

/**
 * Whether an agent's link holds one agent or a collection of agents.
 */
public enum AgentLinkTypeEnum {
	SINGLE_LINK, COLLECTION_OF_LINKS
}
