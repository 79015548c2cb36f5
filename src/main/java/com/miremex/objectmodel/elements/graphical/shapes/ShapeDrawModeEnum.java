/*
 * Each draw mode carries two flags that say whether it shows in 2D and in 3D. For example,
 * SHAPE_DRAW_2D3D answers true to both, while SHAPE_DRAW_3D answers true only to isShowIn3D.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * Where a presentation element is drawn: in 2D, in 3D or in both.
 */
public enum ShapeDrawModeEnum {
	SHAPE_DRAW_2D(true, false), SHAPE_DRAW_2D3D(true, true), SHAPE_DRAW_3D(false, true);

	private final boolean showIn2D;
	private final boolean showIn3D;

	ShapeDrawModeEnum(boolean showIn2D, boolean showIn3D) {
		this.showIn2D = showIn2D;
		this.showIn3D = showIn3D;
	}

	public boolean isShowIn2D() {
		return showIn2D;
	}

	public boolean isShowIn3D() {
		return showIn3D;
	}
}
