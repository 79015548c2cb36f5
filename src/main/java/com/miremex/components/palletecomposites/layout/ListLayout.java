/*
 * Shows one item per row in a single-column grid that stretches each row across the page. A small
 * icon sits at the left margin, and the name follows after the icon column. Both are centred
 * vertically in the row.
 */
package com.miremex.components.palletecomposites.layout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Layout;

import com.miremex.components.palletecomposites.IGraphicsItem;

/**
 * One item a row: small icon, then the name.
 */
public class ListLayout extends GraphicsLayout {
	private static final int ICON = 16;
	private static final int MARGIN = 4;

	@Override
	public int getImageIndex() {
		return IGraphicsItem.SMALL_IMAGE;
	}

	@Override
	public Layout createLayout() {
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		return layout;
	}

	@Override
	public Object createLayoutData(Point itemSize, boolean visible) {
		// FILL with horizontal grab makes every row as wide as the page, while heightHint pins the
		// row to the computed item height.
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.heightHint = itemSize.y;
		data.exclude = !visible;
		return data;
	}

	@Override
	public Point computeItemSize(GC gc, IGraphicsItem item) {
		Point text = gc.textExtent(item.getName() == null ? "" : item.getName()); //$NON-NLS-1$
		// Width is margin, 16-pixel icon, margin, text width, margin. Height is the taller of icon
		// and text plus 6, so a 15-pixel text line gives 21.
		return new Point(MARGIN + ICON + MARGIN + text.x + MARGIN, Math.max(ICON, text.y) + 6);
	}

	@Override
	public void paintItem(GC gc, IGraphicsItem item, Rectangle area) {
		Image image = getImage(item);
		if (image != null) {
			gc.drawImage(image, area.x + MARGIN, area.y + (area.height - image.getBounds().height) / 2);
		}
		int textX = area.x + MARGIN + ICON + MARGIN;
		// The name is shortened to fit the width left after the icon column and a right margin.
		String text = shorten(gc, item.getName(), area.width - textX - MARGIN);
		if (text != null) {
			gc.drawString(text, textX, area.y + (area.height - gc.textExtent(text).y) / 2, true);
		}
	}
}
