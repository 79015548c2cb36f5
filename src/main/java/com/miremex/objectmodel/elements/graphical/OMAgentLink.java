package com.miremex.objectmodel.elements.graphical;

/**
 * A link from the agents of a type to other agents.
 */
public interface OMAgentLink extends OMAbstractGraphicalElement {
}
