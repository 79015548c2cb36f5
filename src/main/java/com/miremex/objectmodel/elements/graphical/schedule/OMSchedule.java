package com.miremex.objectmodel.elements.graphical.schedule;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/** The object model's interface of Schedule (ObjectModelFactory maps the one to the other). */
public interface OMSchedule extends OMAbstractGraphicalElement {
}
