package com.miremex.objectmodel.elements.graphical.action;

/** The object model's interface of LocalVariable (ObjectModelFactory maps the one to the other). */
public interface OMLocalVariable extends OMAbstractActionElement {
}
