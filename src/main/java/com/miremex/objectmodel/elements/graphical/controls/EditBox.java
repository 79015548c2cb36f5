/*
 * One-line text field whose only state is the inherited variable link.
 */
package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A one-line text field, linkable to a variable.
 */
public class EditBox extends AbstractLinkableControl implements OMEditBox {

	public EditBox() {
	}
}
