/*
 * Lists the three layouts a storage can take.
 */
package com.miremex.objectmodel.elements.graphical.markup;

/**
 * The layout of a storage: one cell grid with one aisle, one grid between two aisles, or two grids
 * on both sides of one aisle.
 */
public enum StorageTypeEnum {
	oneAisle, twoAisles, twoStorages
}
