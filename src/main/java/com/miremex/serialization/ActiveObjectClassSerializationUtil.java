package com.miremex.serialization;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jdom.Element;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;

/**
 * Reads agent types (active object classes) kept in XML, as the palette's picture files hold
 * them (the XML form of {@link BasicOMSerializerImpl}).
 */
public class ActiveObjectClassSerializationUtil {
	private static String alpVersion;

	/** The format version the next reads expect; null: the current one. */
	public static void setAlpVersion(String version) {
		alpVersion = version;
	}

	/**
	 * The agent type in the XML element. Elements outside it are resolved among the elements of
	 * the context (null: none). The remaining arguments belong to the conversion of older
	 * formats, which this form does not have: the path names the data in messages, and
	 * converted stays false.
	 */
	public static ActiveObjectClass processActiveObjectClassElement(Element element, String path, AtomicBoolean converted,
			Map<?, ?> renamedClasses, Map<?, ?> renamedPackages, AbstractModelElement context, String namePrefix)
			throws SerializationException {
		String expected = alpVersion != null ? alpVersion : BasicOMSerializerImpl.FORMAT_VERSION;
		String version = element == null ? null : element.getAttributeValue(BasicOMSerializerImpl.VERSION_ATTRIBUTE);
		if (element != null && !expected.equals(version)) {
			throw new SerializationException(path + ": model data of version " + version + ", expected " + expected); //$NON-NLS-1$ //$NON-NLS-2$
		}
		AbstractModelElement read = new BasicOMSerializerImpl().fromXML(element, context);
		if (!(read instanceof ActiveObjectClass aoc)) {
			throw new SerializationException(path + ": the data holds no agent type"); //$NON-NLS-1$
		}
		return aoc;
	}
}
