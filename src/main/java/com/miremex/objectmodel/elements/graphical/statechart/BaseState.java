/*
 * Gives every statechart node a common abstract base that transitions can connect to through
 * IConnectable.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.graphical.connections.IConnectable;

/**
 * A node of a statechart that transitions start and end at. States take space from their x, y;
 * branches, final and history states are centred on it.
 */
public abstract class BaseState extends AbstractStateChartElement implements IConnectable {
	protected BaseState() {
	}
}
