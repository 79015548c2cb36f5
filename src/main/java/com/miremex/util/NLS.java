/*
 * Fills the public static, non-final String fields of a messages class with texts from its
 * resource bundle. A subclass calls initializeMessages, which looks fields up by reflection and
 * uses each field's name as its key. A missing bundle or key leaves the key text in the field, so
 * messages are never null.
 */
package com.miremex.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Base of the messages classes: their public static String fields are the keys of a resource
 * bundle and get its texts when the class is initialized.
 */
public class NLS {

	protected NLS() {
	}

	/**
	 * Fills every public static non-final String field of the class with the bundle's text of the
	 * field's name. A field whose key the bundle lacks (or every field, if there is no bundle)
	 * gets a placeholder made from its key (the key itself), never null.
	 */
	public static void initializeMessages(String bundleName, Class<?> clazz) {
		ResourceBundle bundle;
		try {
			// Loaded for the default locale with the messages class's own class loader; a missing
			// bundle is not an error, and every field then gets its own name.
			bundle = ResourceBundle.getBundle(bundleName, java.util.Locale.getDefault(), clazz.getClassLoader());
		} catch (MissingResourceException e) {
			bundle = null;
		}
		for (Field field : clazz.getDeclaredFields()) {
			int m = field.getModifiers();
			if (field.getType() != String.class || !Modifier.isStatic(m) || !Modifier.isPublic(m) || Modifier.isFinal(m))
				continue;
			String key = field.getName();
			String text = bundle != null && bundle.containsKey(key) ? bundle.getString(key) : key;
			try {
				// The null receiver works because only static fields reach this point.
				field.set(null, text);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
