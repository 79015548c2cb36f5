/*
 * Exposes the band's ARGB color to the object model; ColorMapping implements it.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * A color band of a time color chart.
 */
public interface OMColorMapping extends OMAbstractModelElement {
	int getColor();
}
