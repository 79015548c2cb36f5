/*
 * Gives access to the agent type behind a library palette entry.
 */
package com.miremex.objectmodel.elements.library;

import com.miremex.objectmodel.elements.OMActiveObjectClass;

/**
 * An agent type a library offers, with its palette icons.
 */
public interface OMAOCEntry {
	OMActiveObjectClass getActiveObjectClass();
}
