package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

import java.util.List;

/**
 * Services: service units (points or lines) with their queues or waiting areas.
 */
public interface OMServices extends OMAbstractMarkup {
	/** All members (units, queues, areas), in drawing order. */
	List<? extends OMAbstractGraphicalElement> getChildren();

	/** The service units. */
	List<? extends OMAbstractGraphicalElement> getServices();
}
