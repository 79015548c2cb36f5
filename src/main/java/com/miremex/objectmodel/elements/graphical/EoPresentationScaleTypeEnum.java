/*
 * Two scale modes for an embedded object's presentation; EmbeddedObjectPresentation starts with
 * AUTOMATICALLY_CALCULATED.
 */
package com.miremex.objectmodel.elements.graphical;

/**
 * How an embedded object's presentation is scaled: automatically (so it keeps its real size in the
 * scale of the agent type it is shown in), or not at all.
 */
public enum EoPresentationScaleTypeEnum {
	AUTOMATICALLY_CALCULATED, NONE
}
