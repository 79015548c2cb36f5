package com.miremex.objectmodel.elements.graphical.action;

/** The object model's interface of DoWhileLoop (OM8 maps the one to the other). */
public interface OMDoWhileLoop extends OMAbstractActionElement {
}
