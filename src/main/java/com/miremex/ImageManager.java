/*
 * Resolves plug-in images by path into cached image descriptors, with one manager per bundle.
 * getInstance hands out the shared manager for a bundle. findImage looks the path up in that
 * bundle first and then on the class path, and remembers the answer per path, so later requests
 * for the same image return the same descriptor. The name-based and element-based lookups only
 * build a path and pass it to findImage. Every manager shares one transparent placeholder for
 * images found nowhere.
 */
package com.miremex;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.osgi.framework.Bundle;

/**
 * Finds the images of a plug-in by path: in its bundle when it runs as one, else among the
 * program's resources. An image that is in neither place is a blank (transparent) placeholder.
 */
public class ImageManager {
	/**
	 * Where an image named without a path lies.
	 */
	public enum ImageType {
		/** icons/NAME.gif, NAME holding its subfolder (e.g. "etool16/error_cue") */
		ROOT,
		/** icons/etool16/NAME_edit.gif */
		TOOLBAR
	}

	/**
	 * Keyed by bundle; HashMap allows a null key, which stands for the resource-only manager.
	 */
	private static final Map<Bundle, ImageManager> instances = new HashMap<>();
	private static final ImageDescriptor PLACEHOLDER = createPlaceholder();

	private final Bundle bundle;
	/**
	 * A path with no image caches the placeholder, so this manager never looks for a missing file
	 * a second time.
	 */
	private final Map<String, ImageDescriptor> descriptors = new HashMap<>();

	/**
	 * An image manager of the program's resources (the bundle is named only).
	 */
	public ImageManager(String bundleSymbolicName) {
		this((Bundle) null);
	}

	private ImageManager(Bundle bundle) {
		this.bundle = bundle;
	}

	/**
	 * One manager per bundle; a null bundle (no platform running) gives the manager of the
	 * program's resources.
	 */
	public static synchronized ImageManager getInstance(Bundle bundle) {
		return instances.computeIfAbsent(bundle, ImageManager::new);
	}

	/**
	 * The image at the path (e.g. "icons/etool16/CopyAsImage_edit.gif"); never null.
	 */
	public synchronized ImageDescriptor findImage(String path) {
		return descriptors.computeIfAbsent(path, p -> {
			URL url = bundle != null ? bundle.getEntry(p) : null;
			if (url == null) {
				// The leading slash makes Class.getResource search from the class path root rather
				// than this class's package, so "icons/a.gif" becomes "/icons/a.gif".
				url = ImageManager.class.getResource(p.startsWith("/") ? p : "/" + p); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return url != null ? ImageDescriptor.createFromURL(url) : PLACEHOLDER;
		});
	}

	public ImageDescriptor findImage(String name, ImageType type) {
		// ROOT and any other type fall to the default branch; a null type throws from the switch.
		switch (type) {
		case TOOLBAR:
			return findImage("icons/etool16/" + name + "_edit.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		default:
			return findImage("icons/" + name + ".gif"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * The image of a model element's kind: icons/obj16/CLASSNAME_obj.gif.
	 */
	public ImageDescriptor findObjectImage(Object element) {
		// Only the simple class name counts, so a Road element asks for "icons/obj16/Road_obj.gif"
		// whatever its package.
		return findImage("icons/obj16/" + element.getClass().getSimpleName() + "_obj.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static ImageDescriptor createPlaceholder() {
		// A 16 by 16 image of depth 1 with a two-colour palette; every pixel starts at index 0.
		ImageData data = new ImageData(16, 16, 1, new PaletteData(new RGB[] { new RGB(255, 255, 255), new RGB(0, 0, 0) }));
		// Index 0 is transparent, so the whole image is blank.
		data.transparentPixel = 0;
		// Data is given for 100% zoom only; for any other zoom the provider answers null.
		return ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100 ? data : null);
	}
}
