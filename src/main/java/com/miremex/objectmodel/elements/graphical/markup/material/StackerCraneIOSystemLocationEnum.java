/*
 * Each of the four locations is stored as two flags, so callers can test the end and the side
 * separately instead of matching constants. isFront is true for the FRONT_ constants and isLeft is
 * true for the _LEFT ones.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * Where the input or output point of a stacker crane system lies: at the front (the end of the
 * aisles at the storage's bottom edge, larger y) or the back, on the left or right side of a
 * crane's aisle.
 */
public enum StackerCraneIOSystemLocationEnum {
	BACK_LEFT(false, true), BACK_RIGHT(false, false), FRONT_LEFT(true, true), FRONT_RIGHT(true, false);

	private final boolean front;
	private final boolean left;

	StackerCraneIOSystemLocationEnum(boolean front, boolean left) {
		this.front = front;
		this.left = left;
	}

	public boolean isFront() {
		return front;
	}

	public boolean isLeft() {
		return left;
	}
}
