package com.miremex.objectmodel.elements.graphical.action;

/** The object model's interface of Decision (ObjectModelFactory maps the one to the other). */
public interface OMDecision extends OMAbstractActionElement {
}
