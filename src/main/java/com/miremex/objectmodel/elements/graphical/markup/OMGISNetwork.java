package com.miremex.objectmodel.elements.graphical.markup;

/** The object model's interface of GISNetwork (ObjectModelFactory maps the one to the other). */
public interface OMGISNetwork extends OMAbstractMarkup {
}
