/*
 * Gives the rail track interface a default addModelElement for object-model elements: it casts the
 * element to AbstractModelElement and hands it to the container's own addModelElement, so an
 * element of any other type throws ClassCastException.
 */
package com.miremex.objectmodel.elements.graphical.markup.railroad;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IPolylineModel3D;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A rail track between switches; its members are the stoplines along it.
 */
public interface OMRailTrack extends OMAbstractMarkup, IConnection, IPolylineModel3D, IGraphicalContainer {
	default void addModelElement(OMAbstractModelElement element) {
		addModelElement((AbstractModelElement) element);
	}
}
