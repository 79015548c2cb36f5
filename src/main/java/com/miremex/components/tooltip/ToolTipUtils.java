/*
 * Maps a library to its standard-library constant by comparing Java package names. Any other
 * library gives null.
 */
package com.miremex.components.tooltip;

import com.miremex.objectmodel.elements.library.Library;

/**
 * Helpers of the palette's tooltips.
 */
public class ToolTipUtils {
	/** The standard library the library is, or null. */
	public static LibraryEnum getLibraryEnum(Library library) {
		for (LibraryEnum e : LibraryEnum.values()) {
			if (e.getPackageName().equals(library.getJavaPackageName())) {
				return e;
			}
		}
		return null;
	}
}
