package com.miremex.ui;

/** Another name of {@link PointGeometry}, kept for its many callers; it adds nothing. */
public class ShapeMath extends PointGeometry {
}
