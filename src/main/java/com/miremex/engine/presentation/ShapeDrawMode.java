package com.miremex.engine.presentation;

/** Where an engine shape is drawn. */
public enum ShapeDrawMode {
	/** In the 2D presentation only. */
	SHAPE_DRAW_2D
}
