package com.miremex.objectmodel.elements.graphical.action;

/** The object model's interface of Code (ObjectModelFactory maps the one to the other). */
public interface OMCode extends OMAbstractActionElement {
}
