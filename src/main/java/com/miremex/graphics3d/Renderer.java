package com.miremex.graphics3d;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Draws the picture of a 3D object file as seen from above. The axis order (0 to 2) turns the
 * object so that another of its axes points up; the scale is pixels per meter.
 */
public interface Renderer {
	/** False when the file could not be read or holds no surface. */
	boolean isValid();

	/** The picture's box in pixels, relative to the object's origin. */
	Rectangle getScaledBounds(int axisOrder, double scale);

	/**
	 * A new picture (the caller disposes it) of the size of {@link #getScaledBounds}. The colour
	 * mapping ("material=#AARRGGBB;..." as FileUtils.getColorMappingString gives) recolours
	 * materials.
	 */
	Image getImage(int axisOrder, double scale, String colorMapping);
}
