package com.miremex.objectmodel.elements.graphical.action;

/** The object model's interface of Break (OM8 maps the one to the other). */
public interface OMBreak extends OMAbstractActionElement {
}
