/*
 * Supplies the fixed colours used to paint palette items, and turns the Base64 icon text found in
 * palette files into SWT images.
 */
package com.miremex.components.palletecomposites;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

/**
 * Colours of the palette's painting and decoding of the icons stored in palette files.
 */
public class PaletteUtilities {
	public static final Color GRAY1 = new Color(250, 250, 250);
	public static final Color GRAY2 = new Color(230, 230, 230);
	public static final Color LIGHT_GRAY_COLOR = new Color(220, 220, 220);
	public static final Color LINE_COLOR = new Color(160, 160, 160);
	public static final Color VISTA_COLOR_HIGH_GRADIENT_OVER = new Color(250, 252, 255);
	public static final Color VISTA_COLOR_LOW_GRADIENT_OVER = new Color(205, 228, 252);
	public static final Color VISTA_COLOR_LOW_GRADIENT = new Color(125, 162, 206);
	public static final Color VISTA_COLOR_GRADIENT_DOUBLE = new Color(220, 236, 252);
	public static final Color VISTA_COLOR_BORDER_OVER = new Color(153, 189, 231);

	/**
	 * The image whose file (PNG, GIF, ...) is given in Base64; null for empty or undecodable text.
	 */
	public static Image decodeImage(String base64) {
		// Null and empty text return null before any decoding, so an item without icon text simply
		// has no icon.
		if (base64 == null || base64.isEmpty()) {
			return null;
		}
		try {
			// The MIME decoder tolerates line breaks inside the text, and ImageData detects the
			// format from the bytes. The returned Image is new, so whoever keeps it must dispose
			// it.
			ImageData data = new ImageData(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
			return new Image(Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault(), data);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
