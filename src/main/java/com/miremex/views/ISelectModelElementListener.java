/*
 * Callback that receives the selection of model elements a view asks to select.
 */
package com.miremex.views;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Hears a request to select a model element (made in the model tree or a search).
 */
public interface ISelectModelElementListener {
	void selectModelElement(IStructuredSelection selection);
}
