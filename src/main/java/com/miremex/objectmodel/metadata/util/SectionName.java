package com.miremex.objectmodel.metadata.util;

/**
 * Sections of the properties view that a property is shown in.
 */
public enum SectionName {
	/** The element's ordinary properties. */
	GENERAL_SECTION,
	/** Properties of the element's appearance in an external 3D viewer. */
	OMNIVERSE_SECTION,
	/** Properties of the element's inspection window. */
	INSPECTION_WINDOW_SECTION
}
