package com.miremex.objectmodel.elements.graphical;

/** The object model's interface of InspectionWindow (ObjectModelFactory maps the one to the other). */
public interface OMInspectionWindow extends OMAbstractAnimationLayerElement {
}
