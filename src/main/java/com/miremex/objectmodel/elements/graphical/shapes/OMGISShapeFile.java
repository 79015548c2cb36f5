/*
 * Declares the read-only view of a GIS map's shape file layer, which exposes the layer's file
 * name.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * A shape file layer of a GIS map.
 */
public interface OMGISShapeFile extends OMAbstractModelElement {
	String getShapeFileName();
}
