/*
 * Lists the standard libraries and derives both the help folder and the Java package from each
 * constant's name. Underscores are dropped and the rest is lowered with the root locale, so
 * MATERIAL_HANDLING gives materialhandling on every machine.
 */
package com.miremex.components.tooltip;

/**
 * The standard libraries whose blocks have help pages (under /resources/help/NAME/). A library
 * is one of them when its Java package is com.miremex.libraries.NAME.
 */
public enum LibraryEnum {
	PROCESS_MODELING, PEDESTRIAN, RAIL, ROAD_TRAFFIC, FLUID, MATERIAL_HANDLING;

	/** e.g. "processmodeling" */
	public String getFolderName() {
		return name().replace("_", "").toLowerCase(java.util.Locale.ROOT); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getPackageName() {
		return "com.miremex.libraries." + getFolderName(); //$NON-NLS-1$
	}
}
