/*
 * Contract through which palette code reads and changes the view's selected item, its armed item
 * and the page it shows.
 */
package com.miremex.components.palletecomposites;

/**
 * The view that shows palette pages: it knows the selected item (pressed) and the activated
 * one (armed: its tool goes to the editor clicked next).
 */
public interface IGraphicsView {
	IGraphicsItem getSelectedItem();

	IGraphicsItem getActivatedItem();

	IGraphicsPage getActivePage();

	void setSelectedItem(IGraphicsItem item);

	void setActivatedItem(IGraphicsItem item);
}
