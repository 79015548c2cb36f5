package com.miremex.objectmodel.elements.graphical.action;

/** The object model's interface of ForLoop (ObjectModelFactory maps the one to the other). */
public interface OMForLoop extends OMAbstractActionElement {
}
