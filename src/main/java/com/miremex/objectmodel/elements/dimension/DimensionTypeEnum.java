/*
 * Names the two ways a dimension supplies its indexes.
 */
package com.miremex.objectmodel.elements.dimension;

/**
 * How a dimension gives its indexes: named items, or an integer range.
 */
public enum DimensionTypeEnum {
	enumeration, range
}
