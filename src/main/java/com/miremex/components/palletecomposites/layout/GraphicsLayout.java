/*
 * Defines how a palette page arranges, sizes and paints its items. A concrete layout supplies the
 * SWT layout for a category, the layout data per item, the item size and the painting. The base
 * class adds the icon fallback between the two slots and the text shortening that all painters
 * share.
 */
package com.miremex.components.palletecomposites.layout;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Layout;

import com.miremex.components.palletecomposites.IGraphicsItem;

/**
 * How the items of a palette page are shown: the arrangement of a category's items, the size of
 * an item and how it is painted. Subclasses need a public constructor without arguments (the
 * palette restores them by class name).
 */
public abstract class GraphicsLayout {
	/** The icon slot (IGraphicsItem.SMALL_IMAGE or LARGE_IMAGE) the items show. */
	public abstract int getImageIndex();

	/** The arrangement of the items of one category. */
	public abstract Layout createLayout();

	/** The layout data of an item's control; a hidden item takes no room. */
	public abstract Object createLayoutData(Point itemSize, boolean visible);

	/** The size of an item's control. */
	public abstract Point computeItemSize(GC gc, IGraphicsItem item);

	/** Paints the item's icon and name (if shown) into its control's area. */
	public abstract void paintItem(GC gc, IGraphicsItem item, Rectangle area);

	/** True if the name is not painted and is shown as the item's tooltip instead. */
	public boolean isNameInToolTip() {
		return false;
	}

	/** The item's icon for this layout, the other slot's when this one is empty. */
	protected Image getImage(IGraphicsItem item) {
		Image image = item.getImage(getImageIndex());
		// The other slot is taken as 1 - index, so the two slot indices must be 0 and 1. When both
		// slots are empty the result is null, which every painter checks.
		return image != null ? image : item.getImage(1 - getImageIndex());
	}

	/** The text cut with "..." to fit the width. */
	protected static String shorten(GC gc, String text, int width) {
		// Null text, and text that already fits, come back unchanged without being cut.
		if (text == null || gc.textExtent(text).x <= width) {
			return text;
		}
		int n = text.length();
		String shortened;
		// Drops one character per pass and measures again with the ellipsis: Conveyor tries
		// Conveyo..., then Convey..., and so on until one fits. At n = 0 it stops on ... alone,
		// even if that is still too wide.
		do {
			n--;
			shortened = text.substring(0, n) + "..."; //$NON-NLS-1$
		} while (n > 0 && gc.textExtent(shortened).x > width);
		return shortened;
	}
}
