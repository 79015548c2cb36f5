package com.miremex.objectmodel.elements.graphical.action;

/** The object model's interface of WhileLoop (ObjectModelFactory maps the one to the other). */
public interface OMWhileLoop extends OMAbstractActionElement {
}
