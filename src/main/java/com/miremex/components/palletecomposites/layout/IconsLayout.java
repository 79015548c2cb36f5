/*
 * Shared flow for the icon layouts: a wrapping horizontal RowLayout with 2-pixel margins and
 * spacing. Each item gets RowData fixed to its computed size, and the exclude flag takes hidden
 * items out of the flow entirely.
 */
package com.miremex.components.palletecomposites.layout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Layout;

/**
 * Items in rows that wrap at the page's width.
 */
abstract class IconsLayout extends GraphicsLayout {
	@Override
	public Layout createLayout() {
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		layout.wrap = true;
		layout.marginLeft = 2;
		layout.marginRight = 2;
		layout.marginTop = 2;
		layout.marginBottom = 2;
		layout.spacing = 2;
		return layout;
	}

	@Override
	public Object createLayoutData(Point itemSize, boolean visible) {
		RowData data = new RowData(itemSize.x, itemSize.y);
		data.exclude = !visible;
		return data;
	}
}
