package com.miremex.objectmodel.elements.graphical.action;

/** The object model's interface of DoWhileLoop (ObjectModelFactory maps the one to the other). */
public interface OMDoWhileLoop extends OMAbstractActionElement {
}
