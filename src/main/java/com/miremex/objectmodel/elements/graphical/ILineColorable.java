/*
 * Declares only the setter of the line color, which takes an Integer or null.
 */
package com.miremex.objectmodel.elements.graphical;

/**
 * An element whose line color can be set ("Line Color", ARGB, null for none).
 */
public interface ILineColorable {
	void setLineColor(Integer lineColor);
}
