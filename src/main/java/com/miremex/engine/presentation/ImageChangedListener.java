/*
 * Extends Serializable, so implementations can be serialized along with whatever holds them.
 */
package com.miremex.engine.presentation;

import java.io.Serializable;

/** Told when the image of an engine shape changed, e.g. when a map tile arrived. */
public interface ImageChangedListener extends Serializable {
	void imageChanged();
}
