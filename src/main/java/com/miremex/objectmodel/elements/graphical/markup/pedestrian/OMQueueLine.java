package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/** The object model's interface of QueueLine (ObjectModelFactory maps the one to the other). */
public interface OMQueueLine extends OMAbstractMarkup {
}
