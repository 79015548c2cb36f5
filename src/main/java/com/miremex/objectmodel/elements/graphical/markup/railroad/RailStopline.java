/*
 * Holds a stopline whose only state is its offset along the parent track; setOffset stores the
 * value and then fires "Offset" with the old and new value so listeners can place the stopline
 * again.
 */
package com.miremex.objectmodel.elements.graphical.markup.railroad;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;

/**
 * A stopline on a rail track (its parent), "Offset" pixels from the track's start: trains stop
 * there or start from it.
 */
public class RailStopline extends AbstractMarkup implements OMRailStopline, IRailElement {
	private static final long serialVersionUID = 1L;

	@PropertyName("Offset")
	private double offset;

	public RailStopline() {
	}

	@Override
	public double getOffset() {
		return offset;
	}

	@Override
	public void setOffset(double offset) {
		double old = this.offset;
		this.offset = offset;
		firePropertyChange("Offset", old, offset);
	}
}
