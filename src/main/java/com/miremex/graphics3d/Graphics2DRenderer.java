/*
 * Keeps one off-screen AWT drawing and its SWT copy for a figure. Calls go in order:
 * prepareRendering makes a fresh ARGB image and Graphics2D, the caller draws on getGraphics2D,
 * renderImage copies the pixels into an SWT image through toImage, and paintRenderedImage draws
 * that copy. The SWT image is owned here: it is disposed when a new one replaces it and in
 * dispose.
 */
package com.miremex.graphics3d;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

/**
 * Lets a figure paint with AWT: it draws on {@link #getGraphics2D()} of an off-screen ARGB image,
 * which {@link #renderImage(boolean)} turns into an SWT image that the figure then paints.
 */
public class Graphics2DRenderer {
	/**
	 * The current drawing surface that renderImage reads, so calling renderImage before the first
	 * prepareRendering, or after dispose, fails in toImage.
	 */
	private BufferedImage awtImage;
	private Graphics2D graphics2D;
	/**
	 * Last rendered copy; while it is null, both paint methods draw nothing.
	 */
	private Image image;

	/**
	 * Starts a new transparent drawing of the given size (at least one pixel each way).
	 */
	public void prepareRendering(int width, int height) {
		disposeGraphics();
		// Sizes below one become one, since BufferedImage rejects zero or negative sizes; for
		// example, 0 x 20 gives 1 x 20.
		awtImage = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
		graphics2D = awtImage.createGraphics();
		graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graphics2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}

	public Graphics2D getGraphics2D() {
		return graphics2D;
	}

	/**
	 * Turns what was drawn into the SWT image, in grey when asked (for elements left out of the
	 * build).
	 */
	public void renderImage(boolean grayscale) {
		if (image != null) {
			image.dispose();
		}
		image = toImage(awtImage, grayscale);
	}

	/**
	 * A new SWT image (with alpha) of the AWT image, in grey when asked.
	 */
	static Image toImage(BufferedImage awtImage, boolean grayscale) {
		int width = awtImage.getWidth();
		int height = awtImage.getHeight();
		ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		int[] pixels = awtImage.getRGB(0, 0, width, height, null, 0, width);
		byte[] alpha = new byte[width * height];
		// Each ARGB int is split into an alpha byte and a 24-bit colour; for example, 0x80FF0000
		// gives alpha 0x80 and colour 0xFF0000. The grey conversion comes before the split.
		for (int i = 0; i < pixels.length; i++) {
			int argb = grayscale ? Utilities.rgb2grayscale(pixels[i]) : pixels[i];
			alpha[i] = (byte) (argb >>> 24);
			pixels[i] = argb & 0xFFFFFF;
		}
		for (int y = 0; y < height; y++) {
			data.setPixels(0, y, width, pixels, y * width);
		}
		data.alphaData = alpha;
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		return new Image(display, data);
	}

	/**
	 * Paints the rendered image with its top left corner at (0, 0).
	 */
	public void paintRenderedImage(Graphics g) {
		if (image != null) {
			g.drawImage(image, 0, 0);
		}
	}

	/**
	 * Paints the given part of the rendered image at (0, 0).
	 */
	public void paintRenderedImage(Graphics g, int x, int y, int width, int height) {
		if (image != null) {
			// Takes the width x height area at (x, y) of the image and draws it, unscaled, at (0,
			// 0).
			g.drawImage(image, x, y, width, height, 0, 0, width, height);
		}
	}

	public void dispose() {
		disposeGraphics();
		awtImage = null;
		if (image != null) {
			image.dispose();
			image = null;
		}
	}

	private void disposeGraphics() {
		if (graphics2D != null) {
			graphics2D.dispose();
			graphics2D = null;
		}
	}
}
