/*
 * Lists the two scales a density map can use to turn densities into colours.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

/**
 * How a density map turns densities into colours: in proportion, or on a logarithmic scale.
 */
public enum DencityMapColorSchemeEnum {
	LINEAR, LOGARITHMIC
}
