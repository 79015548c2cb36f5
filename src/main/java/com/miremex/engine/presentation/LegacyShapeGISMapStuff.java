/*
 * Static helpers: a factory for blank images and a listener list type.
 */
package com.miremex.engine.presentation;

import java.awt.image.BufferedImage;
import java.util.concurrent.CopyOnWriteArrayList;

/** Pieces of the map shape's tile loading: images and listener lists. */
public final class LegacyShapeGISMapStuff {
	private LegacyShapeGISMapStuff() {
	}

	/** A new image of the size, with an alpha channel or without. */
	public static BufferedImage createBufferedImage(int width, int height, boolean alpha) {
		// ARGB keeps per-pixel transparency; RGB images have no alpha and paint opaque.
		return new BufferedImage(width, height, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
	}

	/**
	 * A list of listeners that threads may add to, remove from and run through at once; a listener
	 * is in it at most once.
	 */
	public static class ALListenerList<T> extends CopyOnWriteArrayList<T> {
		private static final long serialVersionUID = 1L;

		public void addImpl(T listener) {
			// addIfAbsent makes a second add of an equal listener do nothing. Being copy-on-write,
			// the list is iterated over a snapshot, so a listener may remove itself while it is
			// being notified.
			addIfAbsent(listener);
		}

		public void removeImpl(T listener) {
			remove(listener);
		}
	}
}
