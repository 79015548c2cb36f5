/*
 * Holds the palette's shared sizes, colours, dialog font with its measured metrics, and icons, all
 * built once when the class is first loaded. The icons are looked up through the shared image
 * manager. The layout, layout-hover and close icons become images at once. The others stay
 * descriptors, so each caller creates its own image from them. Because the font metrics and images
 * are made during class loading, the first use of this class needs a reachable display.
 */
package com.miremex.components.palletecomposites;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import com.miremex.ImageManager;

/**
 * Sizes, colours, fonts and icons of the palette.
 */
public class PaletteConstants {
	private static final ImageManager images = ImageManager.getInstance(null);

	/** Height of a page button (and of a navigation tab). */
	public static final int PAGE_BUTTON_SIZE = 24;
	public static final int TOP_FILLER_HEIGHT = 30;
	/** Offset of the popup shell from its anchor. */
	public static final int SHELL_DX = 4;
	public static final int SHELL_DY = 4;
	/** Paint state of a page button: plain (no hover, no layout icon). */
	public static final int STATE_DEFAULT = 0;

	public static final Color COLOR_WHITE = new Color(255, 255, 255);
	public static final Color SEARCH_BACKGROUND_COLOR = new Color(255, 251, 214);

	public static final Font DIALOG_FONT = JFaceResources.getDialogFont();
	/**
	 * This must stay below DIALOG_FONT: static fields initialise in textual order, so moving it
	 * above would pass a still-null font to measure.
	 */
	public static final FontMetrics DIALOG_FONT_METRICS = measure(DIALOG_FONT);

	public static final ImageDescriptor SEARCH_IMAGE = images.findImage("icons/etool16/Search_edit.gif"); //$NON-NLS-1$
	public static final ImageDescriptor SMALL_ICONS_IMAGE = images.findImage("icons/etool16/SmallIcons_edit.gif"); //$NON-NLS-1$
	public static final ImageDescriptor LARGE_ICONS_IMAGE = images.findImage("icons/etool16/LargeIcons_edit.gif"); //$NON-NLS-1$
	public static final ImageDescriptor LIST_IMAGE = images.findImage("icons/etool16/List_edit.gif"); //$NON-NLS-1$
	public static final Image LAYOUT_IMAGE = images.findImage("icons/etool16/PaletteLayout_edit.gif").createImage(); //$NON-NLS-1$
	public static final Image LAYOUT_HOVER_IMAGE = images.findImage("icons/etool16/PaletteLayoutHovered_edit.gif").createImage(); //$NON-NLS-1$
	public static final Image CLOSE_IMAGE = images.findImage("icons/etool16/Close_edit.gif").createImage(); //$NON-NLS-1$

	private static FontMetrics measure(Font font) {
		// Opens a throwaway GC on the calling thread's display, or on the default one when the
		// thread has none. The finally block disposes it, so the native handle is released even if
		// reading the metrics throws.
		GC gc = new GC(Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault());
		try {
			gc.setFont(font);
			return gc.getFontMetrics();
		} finally {
			gc.dispose();
		}
	}
}
