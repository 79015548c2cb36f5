package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * A point at an offset along a conveyor.
 */
public interface OMPositionOnConveyor extends OMAbstractMaterialMarkup {
}
