/*
 * Adds a diameter to conveyor nodes that move the items themselves; getRadius derives the distance
 * at which the attached conveyors end. The default diameter is 16.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * A conveyor node that moves the items itself: a round table of "Diameter" pixels; the conveyors
 * attached to it end at its rim.
 *
 * @param <T> the node's own class
 */
public abstract class AbstractControlledConveyorNode<T extends AbstractControlledConveyorNode<T>> extends AbstractConveyorNode<T>
		implements OMAbstractControlledConveyorNode {
	private static final long serialVersionUID = 1L;

	@PropertyName("Diameter")
	private double diameter = 16;

	public void setDiameter(double diameter) {
		double old = this.diameter;
		this.diameter = diameter;
		firePropertyChange("Diameter", old, diameter);
	}

	/** Half the diameter: how far from the node's position its conveyors end. */
	public double getRadius() {
		// Computed on each call rather than stored, so it always follows the last diameter set:
		// with the default of 16 it gives 8.
		return diameter / 2;
	}
}
