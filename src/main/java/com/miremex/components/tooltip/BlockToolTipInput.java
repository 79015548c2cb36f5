/*
 * Locates a standard-library block's help page from the library's folder and the block name with
 * its spaces removed. A block My Block in PROCESS_MODELING reads processmodeling/MyBlock.
 */
package com.miremex.components.tooltip;

/**
 * The help page of a standard library's block: /resources/help/LIBRARY/BLOCK.html.
 */
public class BlockToolTipInput extends ToolTipInput {
	private final String blockName;
	private final LibraryEnum library;

	public BlockToolTipInput(String blockName, LibraryEnum library) {
		this.blockName = blockName;
		this.library = library;
	}

	@Override
	public String getHTML() {
		return readHelpPage(library.getFolderName() + "/" + blockName.replace(" ", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
