/*
 * Shows only small-slot icons, each centred in a fixed 24 by 24 cell, and paints no text at all.
 * isNameInToolTip returns true, which tells the palette to put the name in the item's tooltip
 * instead.
 */
package com.miremex.components.palletecomposites.layout;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import com.miremex.components.palletecomposites.IGraphicsItem;

/**
 * Small icons side by side; the names are tooltips.
 */
public class SmallIconsLayout extends IconsLayout {
	private static final int CELL = 24;

	@Override
	public int getImageIndex() {
		return IGraphicsItem.SMALL_IMAGE;
	}

	@Override
	public Point computeItemSize(GC gc, IGraphicsItem item) {
		return new Point(CELL, CELL);
	}

	@Override
	public void paintItem(GC gc, IGraphicsItem item, Rectangle area) {
		Image image = getImage(item);
		if (image != null) {
			Rectangle b = image.getBounds();
			gc.drawImage(image, area.x + (area.width - b.width) / 2, area.y + (area.height - b.height) / 2);
		}
	}

	@Override
	public boolean isNameInToolTip() {
		return true;
	}
}
