/*
 * Declares only getChildren, so callers can walk an element's children without the container's
 * editing methods.
 */
package com.miremex.objectmodel.elements;

import java.util.Collection;

/**
 * An element whose children can be read.
 */
public interface IReadContainer {
	Collection<? extends AbstractModelElement> getChildren();
}
