package com.miremex.serialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;

/**
 * Writes model elements, each with everything below it, and reads them back (model files,
 * templates, palette pictures). The form is Java serialization. An element outside what is
 * written (the parent of a written element, an agent type of another model, a library's class,
 * ...) is written as a reference to its id, which reading resolves among the elements of a
 * context (null: it becomes null).
 * <p>
 * The XML form (palette files) is an element {@value #ELEMENT_TAG} with attribute
 * {@value #VERSION_ATTRIBUTE} and the data in Base64 as its text.
 */
public class BasicOMSerializerImpl {
	/** The version of the form written. */
	public static final String FORMAT_VERSION = "1"; //$NON-NLS-1$
	public static final String ELEMENT_TAG = "ModelData"; //$NON-NLS-1$
	public static final String VERSION_ATTRIBUTE = "version"; //$NON-NLS-1$
	private static final byte[] FILE_HEADER = "MIREMEX-MODEL-1\n".getBytes(java.nio.charset.StandardCharsets.US_ASCII); //$NON-NLS-1$

	/**
	 * The classes model data may hold: the model's own, the JDK's values and collections, draw2d's
	 * geometry. Reading refuses any other class.
	 */
	private static final ObjectInputFilter MODEL_CLASSES = ObjectInputFilter.Config.createFilter(
			"com.miremex.**;java.lang.*;java.util.*;java.util.concurrent.*;java.math.*;org.eclipse.draw2d.geometry.*;!*"); //$NON-NLS-1$

	/** An element written only by its id. */
	private record ExternalElement(long id) implements Serializable {
	}

	/** Writes the elements (each with all below it). */
	public byte[] write(Collection<? extends OMAbstractModelElement> elements) throws SerializationException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		write(elements, bytes);
		return bytes.toByteArray();
	}

	/** Reads elements written by {@link #write}, resolving outside elements in the context. */
	public List<AbstractModelElement> read(byte[] data, OMAbstractModelElement context) throws SerializationException {
		return read(new ByteArrayInputStream(data), context);
	}

	/** The element in the XML form. */
	public Element toXML(OMAbstractModelElement element) throws SerializationException {
		Element xml = new Element(ELEMENT_TAG);
		xml.setAttribute(VERSION_ATTRIBUTE, FORMAT_VERSION);
		xml.setText(Base64.getMimeEncoder().encodeToString(write(List.of(element))));
		return xml;
	}

	/** The element read from the XML form. */
	public AbstractModelElement fromXML(Element xml, OMAbstractModelElement context) throws SerializationException {
		if (xml == null) {
			throw new SerializationException("No model data"); //$NON-NLS-1$
		}
		if (!FORMAT_VERSION.equals(xml.getAttributeValue(VERSION_ATTRIBUTE))) {
			throw new SerializationException("Unsupported model data version " + xml.getAttributeValue(VERSION_ATTRIBUTE)); //$NON-NLS-1$
		}
		byte[] data;
		try {
			data = Base64.getMimeDecoder().decode(xml.getTextTrim());
		} catch (IllegalArgumentException e) {
			throw new SerializationException("Model data is not Base64", e); //$NON-NLS-1$
		}
		List<AbstractModelElement> elements = read(data, context);
		if (elements.size() != 1) {
			throw new SerializationException("Model data holds " + elements.size() + " elements"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return elements.get(0);
	}

	/** Saves the element (a model) to the file. */
	public void save(OMAbstractModelElement element, File file) throws SerializationException {
		try (OutputStream out = Files.newOutputStream(file.toPath())) {
			out.write(FILE_HEADER);
			write(List.of(element), out);
		} catch (IOException e) {
			throw new SerializationException("Cannot write " + file, e); //$NON-NLS-1$
		}
	}

	/** Loads the element (a model) saved in the file, resolving outside elements in the context. */
	public AbstractModelElement load(File file, OMAbstractModelElement context) throws SerializationException {
		try (InputStream in = Files.newInputStream(file.toPath())) {
			byte[] header = in.readNBytes(FILE_HEADER.length);
			if (!java.util.Arrays.equals(header, FILE_HEADER)) {
				throw new SerializationException(file + " is not a model file"); //$NON-NLS-1$
			}
			List<AbstractModelElement> elements = read(in, context);
			if (elements.size() != 1) {
				throw new SerializationException(file + " holds " + elements.size() + " elements"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return elements.get(0);
		} catch (IOException e) {
			throw new SerializationException("Cannot read " + file, e); //$NON-NLS-1$
		}
	}

	private void write(Collection<? extends OMAbstractModelElement> elements, OutputStream target)
			throws SerializationException {
		Set<AbstractModelElement> roots = Collections.newSetFromMap(new IdentityHashMap<>());
		for (OMAbstractModelElement e : elements) {
			roots.add((AbstractModelElement) e);
		}
		try {
			ObjectOutputStream out = new ObjectOutputStream(target) {
				{
					enableReplaceObject(true);
				}

				@Override
				protected Object replaceObject(Object obj) {
					if (obj instanceof AbstractModelElement e && !isInside(e, roots)) {
						return new ExternalElement(e.getId());
					}
					return obj;
				}
			};
			out.writeObject(new ArrayList<Object>(elements));
			out.flush();
		} catch (IOException e) {
			throw new SerializationException("Cannot write model data: " + e.getMessage(), e); //$NON-NLS-1$
		}
	}

	@SuppressWarnings("unchecked")
	private List<AbstractModelElement> read(InputStream source, OMAbstractModelElement context)
			throws SerializationException {
		Map<Long, AbstractModelElement> known = new java.util.HashMap<>();
		if (context != null) {
			index((AbstractModelElement) context, known, new HashSet<>());
		}
		try {
			ObjectInputStream in = new ObjectInputStream(source) {
				{
					enableResolveObject(true);
					setObjectInputFilter(MODEL_CLASSES);
				}

				@Override
				protected Object resolveObject(Object obj) {
					return obj instanceof ExternalElement ref ? known.get(ref.id()) : obj;
				}
			};
			return (List<AbstractModelElement>) in.readObject();
		} catch (IOException | ClassNotFoundException | ClassCastException e) {
			throw new SerializationException("Cannot read model data: " + e.getMessage(), e); //$NON-NLS-1$
		}
	}

	/** True if the element is one of the roots or lies below one. */
	private static boolean isInside(AbstractModelElement e, Set<AbstractModelElement> roots) {
		for (AbstractModelElement a = e; a != null; a = a.getParent()) {
			if (roots.contains(a)) {
				return true;
			}
		}
		return false;
	}

	/** The elements of the context (it, its children, its tree children, ...) by id. */
	private static void index(AbstractModelElement e, Map<Long, AbstractModelElement> known, Set<Object> seen) {
		if (!seen.add(e)) {
			return;
		}
		known.putIfAbsent(e.getId(), e);
		if (e instanceof IReadContainer c) {
			for (AbstractModelElement child : c.getChildren()) {
				index(child, known, seen);
			}
		}
		ITreeNode[] treeChildren = e.getTreeChildren();
		if (treeChildren != null) {
			for (ITreeNode node : treeChildren) {
				if (node instanceof AbstractModelElement child) {
					index(child, known, seen);
				}
			}
		}
	}
}
