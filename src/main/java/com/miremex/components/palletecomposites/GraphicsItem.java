/*
 * Holds a palette item's name and two icon slots, index 0 for the small icon and 1 for the large
 * one. Icons set before a resource collector is given are handed to it when it is set, and icons
 * set afterwards are handed to it at once. disposeResources clears both slots and asks the
 * collector to dispose each icon.
 */
package com.miremex.components.palletecomposites;

import org.eclipse.swt.graphics.Image;

/**
 * Base of palette items: name and icons. Its icons are handed to the resource collector, which
 * releases them.
 */
public abstract class GraphicsItem implements IGraphicsItem {
	private final String name;
	private final Image[] images = new Image[2];
	private IResourceCollector resourceCollector;

	public GraphicsItem(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Image getImage(int index) {
		// index must be SMALL_IMAGE or LARGE_IMAGE; any other value throws
		// ArrayIndexOutOfBoundsException.
		return images[index];
	}

	public void setImage(Image image, int index) {
		images[index] = image;
		if (resourceCollector != null) {
			resourceCollector.collect(image);
		}
	}

	public void setResourceCollector(IResourceCollector resourceCollector) {
		this.resourceCollector = resourceCollector;
		for (Image image : images) {
			resourceCollector.collect(image);
		}
	}

	/**
	 * Releases the icons through the collector (an icon held in both slots once).
	 */
	public void disposeResources() {
		for (int i = 0; i < images.length; i++) {
			Image image = images[i];
			images[i] = null;
			if (resourceCollector != null && image != null && (i == 0 || image != images[0])) {
				resourceCollector.dispose(image);
			}
		}
	}
}
