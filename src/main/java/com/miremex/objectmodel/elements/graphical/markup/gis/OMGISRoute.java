package com.miremex.objectmodel.elements.graphical.markup.gis;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/** The object model's interface of GISRoute (ObjectModelFactory maps the one to the other). */
public interface OMGISRoute extends OMAbstractMarkup {
}
