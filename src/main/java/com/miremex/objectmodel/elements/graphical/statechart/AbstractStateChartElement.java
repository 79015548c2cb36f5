/*
 * Gives statechart states, pointers and transitions a common abstract graphical base that only
 * subclasses can construct.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * Base of the elements of a statechart: states, pointers and transitions, all children of their
 * agent type.
 */
public abstract class AbstractStateChartElement extends AbstractGraphicalElement {
	protected AbstractStateChartElement() {
	}
}
