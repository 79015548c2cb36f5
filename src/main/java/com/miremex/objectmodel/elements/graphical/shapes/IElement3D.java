package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * Marks the elements that exist only in the 3D scene (3D objects, cameras, lights, 3D windows):
 * the editor can hide them as a category.
 */
public interface IElement3D {
}
