package com.miremex.objectmodel.elements;

/**
 * How a link between agents is drawn at run time.
 */
public interface OMAgentLinkAnimationProperties {
	/** Takes over all settings of the other properties. */
	void fillFrom(OMAgentLinkAnimationProperties other);
}
