/*
 * The least a palette page offers: a name and a flat list of items, category after category.
 */
package com.miremex.components.palletecomposites;

import java.util.List;

/**
 * A palette page: a name and items in categories.
 */
public interface IGraphicsPage {
	String getPageName();

	/** All items of the page, category by category. */
	List<IGraphicsItem> getItems();
}
