/*
 * Paints large-slot icons centred in fixed 76-pixel-wide cells, with the name centred underneath
 * and cut to the cell width minus 4.
 */
package com.miremex.components.palletecomposites.layout;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import com.miremex.components.palletecomposites.IGraphicsItem;

/**
 * Large icons side by side, each with its name below.
 */
public class LargeIconsLayout extends IconsLayout {
	private static final int CELL_WIDTH = 76;
	private static final int ICON = 32;

	@Override
	public int getImageIndex() {
		return IGraphicsItem.LARGE_IMAGE;
	}

	@Override
	public Point computeItemSize(GC gc, IGraphicsItem item) {
		// Height stacks 4-pixel gaps around a 32-pixel icon row and one text line. With a 15-pixel
		// font line that is 4+32+4+15+4 = 59.
		return new Point(CELL_WIDTH, 4 + ICON + 4 + gc.getFontMetrics().getHeight() + 4);
	}

	@Override
	public void paintItem(GC gc, IGraphicsItem item, Rectangle area) {
		Image image = getImage(item);
		if (image != null) {
			Rectangle b = image.getBounds();
			// An icon shorter than 32 pixels is centred inside the icon row, so names stay aligned
			// across items.
			gc.drawImage(image, area.x + (area.width - b.width) / 2, area.y + 4 + (ICON - b.height) / 2);
		}
		String text = shorten(gc, item.getName(), area.width - 4);
		if (text != null) {
			gc.drawString(text, area.x + (area.width - gc.textExtent(text).x) / 2, area.y + 4 + ICON + 4, true);
		}
	}
}
