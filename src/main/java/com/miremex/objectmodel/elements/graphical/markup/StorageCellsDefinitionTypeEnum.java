/*
 * Lists the two ways a storage's cells can be specified.
 */
package com.miremex.objectmodel.elements.graphical.markup;

/**
 * How the cells of a storage are given: by their number (sharing the width) or by their width
 * (as many as fit).
 */
public enum StorageCellsDefinitionTypeEnum {
	NUMBER_OF_CELLS, CELL_WIDTH
}
