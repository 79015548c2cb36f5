package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

/**
 * The way an escalator moves: up from its lower landing to its upper one, or down.
 */
public enum EscalatorMovementDirection {
	UP, DOWN
}
