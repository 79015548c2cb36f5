/*
 * One query: whether the element is marked read-only.
 */
package com.miremex.objectmodel.elements.graphical;

/**
 * An element that can be made read-only ("Read Only"): the editor then does not edit it.
 */
public interface IReadOnly {
	boolean isReadOnly();
}
