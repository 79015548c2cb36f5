/*
 * One escalator, with only its movement direction as a property. The setter fires a change under
 * the field's PropertyName, old value first.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;

/**
 * One escalator of an escalator group (its parent, which gives its place and size), moving
 * "Escalator Movement Direction".
 */
public class Escalator extends AbstractMarkup implements OMEscalator {
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to UP. EscalatorGroup copies the last escalator's direction into each escalator it
	 * adds.
	 */
	@PropertyName("Escalator Movement Direction")
	private EscalatorMovementDirection movementDirection = EscalatorMovementDirection.UP;

	public Escalator() {
	}

	public EscalatorMovementDirection getMovementDirection() {
		return movementDirection;
	}

	public void setMovementDirection(EscalatorMovementDirection movementDirection) {
		EscalatorMovementDirection old = this.movementDirection;
		this.movementDirection = movementDirection;
		firePropertyChange("Escalator Movement Direction", old, movementDirection);
	}
}
