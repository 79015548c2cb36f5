/*
 * Anything a reference can find among children by its name.
 */
package com.miremex.objectmodel.elements.references;

/**
 * Something a reference can point at, found by its name.
 */
public interface IReferencable {
	String getName();
}
