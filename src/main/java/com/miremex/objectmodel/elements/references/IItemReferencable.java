package com.miremex.objectmodel.elements.references;

/**
 * An item of a class (a port, a parameter, ...) that an {@link ItemReference} can point at.
 */
public interface IItemReferencable extends IReferencable {
}
