package com.miremex.objectmodel.elements.graphical.action;

/** The object model's interface of Return (ObjectModelFactory maps the one to the other). */
public interface OMReturn extends OMAbstractActionElement {
}
