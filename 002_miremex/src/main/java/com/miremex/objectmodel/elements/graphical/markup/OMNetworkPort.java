package com.miremex.objectmodel.elements.graphical.markup;

/** The object model's interface of NetworkPort (OM8 maps the one to the other). */
public interface OMNetworkPort extends OMAbstractMarkup {
}
