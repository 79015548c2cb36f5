/*
 * Two rack kinds; RackStorage starts with SELECTIVE, so a new storage can take stacker cranes.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * The kind of the racks of a rack storage ("RACK_TYPE"). Only selective racks (every cell reached
 * from an aisle) can be served by stacker cranes.
 */
public enum RackTypeEnum {
	SELECTIVE, DRIVE_IN
}
