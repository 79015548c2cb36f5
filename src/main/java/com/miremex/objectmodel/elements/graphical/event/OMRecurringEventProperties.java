package com.miremex.objectmodel.elements.graphical.event;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * The settings of an agent type's recurring events, kept among its children.
 */
public interface OMRecurringEventProperties extends OMAbstractModelElement {
}
