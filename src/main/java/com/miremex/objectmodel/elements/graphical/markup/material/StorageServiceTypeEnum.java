/*
 * Names the two ways the cells of a rack storage can be served.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * Who serves the cells of a rack storage ("STORAGE_SERVICE_TYPE"): transporters (agents moving in
 * the aisles) or a stacker crane system, one crane per aisle.
 */
public enum StorageServiceTypeEnum {
	TRANSPORTERS, STACKER_CRANES
}
