/*
 * Reads a library's help page named after the library's Java package, so libraries sharing a
 * package also share the page.
 */
package com.miremex.components.tooltip;

import com.miremex.objectmodel.elements.library.Library;

/**
 * The help page of a library: /resources/help/libraries/JAVAPACKAGE.html.
 */
public class LibraryTooltipInput extends ToolTipInput {
	private final Library library;

	public LibraryTooltipInput(Library library) {
		this.library = library;
	}

	@Override
	public String getHTML() {
		return readHelpPage("libraries/" + library.getJavaPackageName()); //$NON-NLS-1$
	}
}
