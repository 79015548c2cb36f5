package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

/** The object model's interface of ServiceWithArea (ObjectModelFactory maps the one to the other). */
public interface OMServiceWithArea extends OMServices {
}
