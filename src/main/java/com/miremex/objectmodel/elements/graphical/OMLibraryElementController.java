package com.miremex.objectmodel.elements.graphical;

/**
 * The library block (an embedded object) that controls a space markup element: its parameter
 * values configure the element.
 */
public interface OMLibraryElementController extends OMEmbeddedObject {
}
