// Stands in for draw2d's ColorConstants; written from the project's callers.
package org.eclipse.draw2d;

import org.eclipse.swt.graphics.Color;

/** Common colours. */
public interface ColorConstants {
	Color black = new Color(0, 0, 0);
	Color white = new Color(255, 255, 255);
	Color gray = new Color(128, 128, 128);
	Color lightGray = new Color(192, 192, 192);
	Color darkGray = new Color(64, 64, 64);
	Color red = new Color(255, 0, 0);
	Color green = new Color(0, 255, 0);
	Color blue = new Color(0, 0, 255);
	Color lightBlue = new Color(127, 127, 255);
	Color yellow = new Color(255, 255, 0);
}
