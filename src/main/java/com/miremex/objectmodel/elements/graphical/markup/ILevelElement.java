package com.miremex.objectmodel.elements.graphical.markup;

/**
 * An element that lies on a level of its agent type (directly or inside a network, group, ...).
 */
public interface ILevelElement {
	/** The level the element lies on, or null if it is on none. */
	Level getLevel();
}
