package com.miremex.objectmodel.elements.graphical.markup.gis;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/** The object model's interface of GISPoint (ObjectModelFactory maps the one to the other). */
public interface OMGISPoint extends OMAbstractMarkup {
}
