package com.miremex.objectmodel.elements.graphical.action;

/** The object model's interface of WhileLoop (OM8 maps the one to the other). */
public interface OMWhileLoop extends OMAbstractActionElement {
}
