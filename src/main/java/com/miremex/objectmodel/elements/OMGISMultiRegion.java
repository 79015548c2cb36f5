/*
 * Describes one element that groups several GIS regions; getRegions returns its parts.
 */
package com.miremex.objectmodel.elements;

import java.util.List;

/**
 * Several GIS regions handled as one (a place found on the map that has several parts).
 */
public interface OMGISMultiRegion extends OMAbstractModelElement {
	List<? extends OMAbstractModelElement> getRegions();
}
