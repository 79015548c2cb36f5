/*
 * Adds no state or behaviour of its own: it inherits everything from AbstractMaterialMarkup and
 * carries the OMPositionOnConveyor type.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * A named point on its conveyor, at its offset: where items enter the conveyor or are taken to.
 */
public class PositionOnConveyor extends AbstractMaterialMarkup implements OMPositionOnConveyor {
	private static final long serialVersionUID = 1L;
}
