// Stands in for draw2d's FigureUtilities; written from the project's callers.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;

/** Text measurement with a shared scratch GC. */
public class FigureUtilities {
	private static GC gc;

	private FigureUtilities() {
	}

	private static GC gc(Font font) {
		if (gc == null || gc.isDisposed())
			gc = new GC(new Image(null, 1, 1));
		gc.setFont(font);
		return gc;
	}

	public static FontMetrics getFontMetrics(Font font) {
		return gc(font).getFontMetrics();
	}

	/** The size the text takes in the font, with line breaks and tabs. */
	public static Dimension getTextExtents(String text, Font font) {
		org.eclipse.swt.graphics.Point p = gc(font).textExtent(text);
		return new Dimension(p.x, p.y);
	}

	public static int getTextWidth(String text, Font font) {
		return getTextExtents(text, font).width;
	}
}
