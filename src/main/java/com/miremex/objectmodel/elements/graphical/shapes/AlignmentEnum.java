/*
 * Lists the three ways a text's lines can align horizontally about its position.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * The horizontal alignment of a text's lines about its position.
 */
public enum AlignmentEnum {
	LEFT, CENTER, RIGHT
}
