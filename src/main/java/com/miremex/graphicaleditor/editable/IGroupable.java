/*
 * Tells whether the element's coordinates are relative to a group rather than absolute.
 */
package com.miremex.graphicaleditor.editable;

/**
 * An editable whose element may lie in a group (its coordinates are then relative to the group).
 */
public interface IGroupable {
	boolean isGrouped();
}
