/*
 * Lists the kinds of text file source; FILE is the only one.
 */
package com.miremex.objectmodel.elements.graphical.connectivity;

/**
 * Where a text file element reads and writes its data.
 */
public enum TextFileTypeEnum {
	FILE
}
