/*
 * Contract for rendering model elements to images: a caller reads the picture size, takes SWT or
 * AWT images of everything, a crop or a fitted size, and then calls dispose to release the figures
 * built for it.
 */
package com.miremex.util;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Renders model elements to a picture (made by the installed {@link OMRasterizerFactory}).
 */
public interface OMRasterizer {
	/** The size in pixels of the elements' picture. */
	Point getImageBounds();

	/** A new picture of all the elements; null when there is nothing to draw. */
	Image createSWTImage();

	/** A new picture of the part (x, y, width, height) of the elements' drawing. */
	Image createSWTImageCropped(double x, double y, double cropWidth, double cropHeight);

	/** A new picture scaled down (never up) to fit the size. */
	Image createSWTImageFitted(double expectedWidth, double expectedHeight);

	java.awt.image.BufferedImage createAWTImage();

	/** Releases the figures made for the rendering. */
	void dispose();
}
