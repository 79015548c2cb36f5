package com.miremex.objectmodel.elements.graphical.markup.gis;

import com.miremex.objectmodel.elements.graphical.markup.IConnectableNode;

/**
 * A GIS element routes can start or end at (a point or a region); it keeps its routes.
 */
public interface IConnectableGISNode extends IConnectableNode {
}
