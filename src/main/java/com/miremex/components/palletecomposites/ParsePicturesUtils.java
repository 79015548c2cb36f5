/*
 * Turns a palette pictures resource into item descriptors. getResource parses the XML from the
 * classpath, and getStrings loads the sibling .properties file. getItemDescriptors then walks the
 * Category and Item elements, localizing names and decoding icons through PaletteUtilities. A
 * missing resource is not an error: no XML gives an empty list, and no properties file gives empty
 * strings, so names show as written. Read failures are logged and then treated the same way as
 * missing resources.
 */
package com.miremex.components.palletecomposites;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.Plugin;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import com.miremex.objectmodel.elements.Model;
import com.miremex.serialization.BasicOMSerializerImpl;
import com.miremex.util.ErrorHandlingUtils;

/**
 * Reads the pictures files of the palette (resources such as /resources/pictures.xml):
 * <pre>
 * &lt;Pictures&gt;
 *   &lt;Image&gt;page icon, Base64&lt;/Image&gt;
 *   &lt;Category Name="..."&gt;
 *     &lt;Item Name="..."&gt;&lt;Image&gt;icon, Base64&lt;/Image&gt;&lt;ModelData version="1"&gt;agent type&lt;/ModelData&gt;&lt;/Item&gt;
 *   &lt;/Category&gt;
 * &lt;/Pictures&gt;
 * </pre>
 * Names are keys of the file's strings (the same name with .properties), or shown as they are.
 */
public class ParsePicturesUtils {
	/** The root element of the pictures file, or null when there is no such resource. */
	public static Element getResource(String fileName) {
		// getResourceAsStream yields null for a missing resource, which returns null without
		// logging. Try-with-resources closes the stream on every path.
		try (InputStream in = ParsePicturesUtils.class.getResourceAsStream(fileName)) {
			return in == null ? null : new SAXBuilder().build(in).getRootElement();
		} catch (IOException | JDOMException e) {
			ErrorHandlingUtils.log(e, "Cannot read " + fileName); //$NON-NLS-1$
			return null;
		}
	}

	/** The localized strings of the pictures file (empty when it has none). */
	public static Properties getStrings(String fileName) {
		Properties strings = new Properties();
		// Only a trailing .xml is replaced, so /resources/pictures.xml reads
		// /resources/pictures.properties. A name without .xml just gets .properties appended.
		try (InputStream in = ParsePicturesUtils.class.getResourceAsStream(fileName.replaceFirst("\\.xml$", "") + ".properties")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (in != null) {
				strings.load(in);
			}
		} catch (IOException e) {
			ErrorHandlingUtils.log(e, "Cannot read the strings of " + fileName); //$NON-NLS-1$
		}
		return strings;
	}

	public static String getLocalizedName(Properties strings, String key, String defaultName) {
		// A null key returns defaultName without a lookup, since Properties rejects null keys. A
		// key with no entry also yields defaultName.
		return key == null ? defaultName : strings.getProperty(key, defaultName);
	}

	/**
	 * The pictures of the file, in its order. Their contents belong to one model made for the
	 * file.
	 */
	public static List<GraphicsItemDescriptor> getItemDescriptors(String fileName, Plugin plugin) {
		List<GraphicsItemDescriptor> result = new ArrayList<>();
		Element root = getResource(fileName);
		if (root == null) {
			return result;
		}
		Properties strings = getStrings(fileName);
		// One fresh Model, named after the file, is passed to every descriptor built by this call.
		Model model = new Model();
		model.setName(fileName);
		for (Object c : root.getChildren("Category")) { //$NON-NLS-1$
			Element category = (Element) c;
			// The Name attribute is both the lookup key and the fallback. A category named Basic
			// shows the string stored under Basic, or Basic itself when the file has no such
			// entry.
			String categoryName = getLocalizedName(strings, category.getAttributeValue("Name"), category.getAttributeValue("Name")); //$NON-NLS-1$ //$NON-NLS-2$
			for (Object i : category.getChildren("Item")) { //$NON-NLS-1$
				Element item = (Element) i;
				String name = getLocalizedName(strings, item.getAttributeValue("Name"), item.getAttributeValue("Name")); //$NON-NLS-1$ //$NON-NLS-2$
				// The icon is null when the Image text is missing or undecodable, and the
				// model-data child is null when absent. Both reach the descriptor unchanged.
				result.add(new GraphicsItemDescriptor(name, PaletteUtilities.decodeImage(item.getChildTextTrim("Image")), //$NON-NLS-1$
						item.getChild(BasicOMSerializerImpl.ELEMENT_TAG), categoryName, model));
			}
		}
		return result;
	}
}
