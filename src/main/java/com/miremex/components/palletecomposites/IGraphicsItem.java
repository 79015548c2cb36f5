/*
 * What a palette shows and drags for one item: a name, icons looked up by SMALL_IMAGE or
 * LARGE_IMAGE, the drag operations it offers, and fresh drag data for each drag.
 */
package com.miremex.components.palletecomposites;

import org.eclipse.swt.graphics.Image;

/**
 * An item of a palette page: a name, a small (0) and a large (1) icon, and the data it gives
 * when dragged.
 */
public interface IGraphicsItem {
	int SMALL_IMAGE = 0;
	int LARGE_IMAGE = 1;

	String getName();

	Image getImage(int index);

	/** The drag and drop operations (DND.DROP_*) the item offers. */
	int getDragOperations();

	/** The objects a drag of the item carries, made anew for each drag. */
	Object createDragData(IGraphicsPage page);
}
