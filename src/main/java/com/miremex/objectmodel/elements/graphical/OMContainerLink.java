package com.miremex.objectmodel.elements.graphical;

/**
 * The link of an agent type to the agent that contains its agents.
 */
public interface OMContainerLink extends OMAbstractGraphicalElement {
}
