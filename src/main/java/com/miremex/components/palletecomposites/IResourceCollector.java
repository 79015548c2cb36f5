package com.miremex.components.palletecomposites;

import org.eclipse.swt.graphics.Resource;

/**
 * Owns the images (and other resources) of palette items, to release them together.
 */
public interface IResourceCollector {
	/** Takes the resource in; null is ignored. */
	void collect(Resource resource);

	/** Releases the resource now; null is ignored. */
	void dispose(Resource resource);
}
