/*
 * Lists the four kinds of light; the presets and custom lights both choose from these.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * The kinds of light of a 3D scene.
 */
public enum LightTypeEnum {
	ambient, directional, point, spot
}
