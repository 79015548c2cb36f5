/*
 * Immutable record of an agent type and its two icon file names, created by
 * Library.addActiveObjectClass; Library drops an entry when its agent type, matched with ==, is
 * removed.
 */
package com.miremex.objectmodel.elements.library;

import com.miremex.objectmodel.elements.ActiveObjectClass;

/**
 * An agent type a library offers, with the names of its 16 and 32 pixel icons in the library
 * archive.
 */
public class AOCEntry implements OMAOCEntry, java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final ActiveObjectClass activeObjectClass;
	/**
	 * The file names are stored as given; null is not rejected here.
	 */
	private final String icon16FileName;
	private final String icon32FileName;

	public AOCEntry(ActiveObjectClass activeObjectClass, String icon16FileName, String icon32FileName) {
		this.activeObjectClass = activeObjectClass;
		this.icon16FileName = icon16FileName;
		this.icon32FileName = icon32FileName;
	}

	@Override
	public ActiveObjectClass getActiveObjectClass() {
		return activeObjectClass;
	}

	public String getIcon16FileName() {
		return icon16FileName;
	}

	public String getIcon32FileName() {
		return icon32FileName;
	}
}
