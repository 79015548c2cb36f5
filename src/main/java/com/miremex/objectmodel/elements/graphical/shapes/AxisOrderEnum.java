/*
 * Six axis mappings; the renderer uses the ordinal, so the order of the constants must not change.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * Which axes of a 3D object's file become the scene's X, Y and Z (the renderer takes the ordinal).
 */
public enum AxisOrderEnum {
	XYZ, XZY, YXZ, YZX, ZXY, ZYX
}
