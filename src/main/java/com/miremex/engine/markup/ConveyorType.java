/*
 * Three constants with no fields or behaviour of their own.
 */
package com.miremex.engine.markup;

/** The kinds of conveyors: rollers, a belt, or cells. */
public enum ConveyorType {
	CONVEYOR_TYPE_ROLLER, CONVEYOR_TYPE_BELT, CONVEYOR_TYPE_CELL
}
