package com.miremex.objectmodel.elements.graphical;

/** The object model's interface of InspectionWindow (OM8 maps the one to the other). */
public interface OMInspectionWindow extends OMAbstractAnimationLayerElement {
}
