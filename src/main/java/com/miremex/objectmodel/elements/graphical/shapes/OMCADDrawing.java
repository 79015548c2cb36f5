package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;

/** The object model's interface of CADDrawing (ObjectModelFactory maps the one to the other). */
public interface OMCADDrawing extends OMAbstractAnimationLayerElement {
}
