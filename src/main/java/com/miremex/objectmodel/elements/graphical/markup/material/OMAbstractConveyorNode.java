package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A node of a conveyor network that conveyors start or end at.
 */
public interface OMAbstractConveyorNode extends OMAbstractMarkup {
}
