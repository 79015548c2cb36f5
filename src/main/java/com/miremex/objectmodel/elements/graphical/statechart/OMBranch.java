package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;

/**
 * A branch of a statechart: the transitions leaving it are tried in turn, the default one last.
 */
public interface OMBranch extends OMAbstractGraphicalElement, IConnectable {
}
