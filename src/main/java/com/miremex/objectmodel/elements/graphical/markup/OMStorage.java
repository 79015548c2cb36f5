package com.miremex.objectmodel.elements.graphical.markup;

/** The object model's interface of Storage (ObjectModelFactory maps the one to the other). */
public interface OMStorage extends OMAbstractMarkup {
}
