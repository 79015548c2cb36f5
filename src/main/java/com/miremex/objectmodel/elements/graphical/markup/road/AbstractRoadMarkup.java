/*
 * Holds the two placement settings that every road markup shares: the offset along the parent road
 * and which side's lanes it sits by. Each setter stores the value and then fires a change under
 * the property's name. New markup starts at offset 0 on the forward side.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;

/**
 * Markup placed along a road (its parent): "Offset" pixels from the road's start, on the side of
 * the road's forward lanes ("On Forward Side") or of its backward lanes. RoadUtilities gives its
 * location.
 */
public abstract class AbstractRoadMarkup extends AbstractMarkup implements OMAbstractRoadMarkup, IRoadElement {
	private static final long serialVersionUID = 1L;

	@PropertyName("Offset")
	private double offset;

	/**
	 * True by default, so markup sits by the forward lanes until set otherwise.
	 */
	@PropertyName("On Forward Side")
	private boolean onForwardSide = true;

	protected AbstractRoadMarkup() {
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

	public boolean isOnForwardSide() {
		return onForwardSide;
	}

	public void setOnForwardSide(boolean onForwardSide) {
		boolean old = this.onForwardSide;
		this.onForwardSide = onForwardSide;
		firePropertyChange("On Forward Side", old, onForwardSide);
	}
}
