/*
 * Lets an owner set a control's scroll position itself, along x, along y or both at once.
 */
package com.miremex.components;

/**
 * A scrollable control whose mouse wheel is handled by its owner (e.g. to zoom or to scroll
 * sideways), which scrolls it through these methods.
 */
public interface ICustomMouseWheelBehaviourControl {
	void scrollToX(int x);

	void scrollToY(int y);

	void scrollToXY(int x, int y);
}
