/*
 * Exposes only the embedded object that owns a presentation element.
 */
package com.miremex.objectmodel.elements.graphical;

/**
 * The presentation of an embedded object: the shapes of its class drawn where this element lies.
 */
public interface OMEmbeddedObjectPresentation extends OMAbstractAnimationLayerElement {
	OMEmbeddedObject getOwner();
}
