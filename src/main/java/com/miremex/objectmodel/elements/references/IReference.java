/*
 * Common contract of references; isResolved only asks getElement for a non-null result.
 */
package com.miremex.objectmodel.elements.references;

/**
 * A reference to an element; getElement gives null while it cannot be resolved.
 */
public interface IReference<T> {
	T getElement();

	default boolean isResolved() {
		return getElement() != null;
	}
}
