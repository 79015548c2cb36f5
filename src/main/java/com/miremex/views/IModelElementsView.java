/*
 * Contract for views that keep a list of listeners and ask them to select model elements.
 */
package com.miremex.views;

/**
 * A view of model elements (the model tree, search results) that asks its listeners to select
 * the elements the user picks.
 */
public interface IModelElementsView {
	void addSelectModelElementListener(ISelectModelElementListener listener);

	void removeSelectModelElementListener(ISelectModelElementListener listener);
}
