package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

/** The object model's interface of ServiceWithLine (ObjectModelFactory maps the one to the other). */
public interface OMServiceWithLine extends OMServices {
}
