/*
 * Builds a palette page from a pictures resource. The page name is localized from the resource's
 * strings, with "<Pictures>" as the fallback, and the icon is decoded from the root's Image child.
 * Each item descriptor becomes a PictureItem in its category. Pictures whose data yields no
 * container are left out, and the page is shown with large icons.
 */
package com.miremex.views.palette.model;

import com.miremex.components.palletecomposites.GraphicsItemDescriptor;
import com.miremex.components.palletecomposites.PaletteUtilities;
import com.miremex.components.palletecomposites.ParsePicturesUtils;
import com.miremex.components.palletecomposites.layout.LargeIconsLayout;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;

import java.util.List;
import java.util.Properties;

import org.eclipse.swt.graphics.Image;
import org.jdom.Element;

/**
 * Represents custom palette page which contains predefined set of arbitrary
 * objects (pictures, sample object etc.).
 */
public class PicturesPage extends PalettePage {

	private final static String PALETTE_NAME_KEY = "_Palette_Name_";

	public PicturesPage(final String fileName) {
		// The file name is passed along so addItems reads the descriptors from the same resource.
		this(ParsePicturesUtils.getResource(fileName), ParsePicturesUtils.getStrings(fileName), fileName);
	}
	
	private PicturesPage(Element root, Properties localization, String resourceName) {
		// decodeIcon is static because it has to run before the super call.
		super(ParsePicturesUtils.getLocalizedName(localization, PALETTE_NAME_KEY, "<Pictures>"), decodeIcon(root));
		addItems(resourceName);
		// Replaces the ListLayout that PalettePage sets by default.
		paletteLayout = new LargeIconsLayout();
	}
	
	/**
	 * Decode palette page image
	 * @param root
	 * @return decoded image or null if there is none
	 */
	private static Image decodeIcon(Element root) {
		// Needs both a root and an Image child, otherwise null makes PalettePage use its default
		// image.
		if (root != null && root.getChild("Image") != null) {
			return PaletteUtilities.decodeImage(root.getChildTextTrim("Image"));
		}
		return null;
	}
	
	/**
	 * Adds items to the page.
	 */
	private void addItems(String fileName) {
		List<GraphicsItemDescriptor> descriptors = ParsePicturesUtils.getItemDescriptors(fileName, MireMexGraphicalEditorPlugin.getDefault());
		for (GraphicsItemDescriptor descriptor : descriptors) {
			String itemName = descriptor.getPictureName();
			Image pictureImage = descriptor.getPictureImage();
			Element pictureData = descriptor.getPictureData();
			String category = descriptor.getCategoryName();
			final PictureItem item = new PictureItem(itemName, pictureImage, pictureData);
			// PictureItem catches SerializationException and leaves its container null, so such
			// pictures are skipped here.
			if (item != null && item.getContainer() != null) {
				// The container is parented to the descriptor's model before the item is added.
				item.getContainer().setParent(descriptor.getModel());
				addItem(item, category);
			}
		}
	}
}
