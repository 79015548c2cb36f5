package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;

/**
 * A 3D object from a file of the model.
 */
public interface OMObject3D extends OMAbstractAnimationLayerElement {
	/** Whether the object's scale follows the agent type's scale. */
	boolean isAutoScale();
}
