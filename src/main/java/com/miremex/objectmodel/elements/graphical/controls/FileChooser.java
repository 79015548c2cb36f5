/*
 * File chooser control whose only state is the variable link it inherits.
 */
package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A field with a button that opens a file dialog, linkable to a text variable.
 */
public class FileChooser extends AbstractLinkableControl implements OMFileChooser {

	public FileChooser() {
	}
}
