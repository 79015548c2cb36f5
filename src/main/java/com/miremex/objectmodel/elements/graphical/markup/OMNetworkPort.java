package com.miremex.objectmodel.elements.graphical.markup;

/** The object model's interface of NetworkPort (ObjectModelFactory maps the one to the other). */
public interface OMNetworkPort extends OMAbstractMarkup {
}
