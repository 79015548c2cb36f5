package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.graphical.IPolylineModel3D;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A road from its source to its target (junctions or other roads).
 */
public interface OMRoad extends OMAbstractMarkup, IConnection, IPolylineModel3D {
}
