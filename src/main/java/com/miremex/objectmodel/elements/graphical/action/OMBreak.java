package com.miremex.objectmodel.elements.graphical.action;

/** The object model's interface of Break (ObjectModelFactory maps the one to the other). */
public interface OMBreak extends OMAbstractActionElement {
}
