/*
 * Declares the one link a stacker crane needs: the system it belongs to. StackerCrane returns null
 * when it has no such parent.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A stacker crane running in its aisle of the storage of its system.
 */
public interface OMStackerCrane extends OMAbstractMarkup {
	OMStackerCraneSystem getStackerCraneSystem();
}
