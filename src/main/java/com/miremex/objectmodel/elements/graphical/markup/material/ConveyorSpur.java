/*
 * Holds a node that sits on a conveyor: its position along that conveyor and which side it
 * branches to, each reported under its own property name. The shared node base supplies the
 * colours and filters its connections down to conveyors.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * A spur: a node that is a member of a conveyor, at "Offset" pixels along it, on its right or left
 * side ("On Right Side"; right is the side of the normal of the conveyor's direction). Conveyors
 * that start or end at the spur branch off the parent conveyor there, one parent width beside it.
 */
public class ConveyorSpur extends AbstractConveyorNode<ConveyorSpur> implements OMConveyorSpur {
	private static final long serialVersionUID = 1L;

	@PropertyName("Offset")
	private double offset;

	@PropertyName("On Right Side")
	private boolean onRightSide = true;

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

	public boolean isOnRightSide() {
		return onRightSide;
	}

	public void setOnRightSide(boolean onRightSide) {
		boolean old = this.onRightSide;
		this.onRightSide = onRightSide;
		firePropertyChange("On Right Side", old, onRightSide);
	}
}
