/*
 * Pairs element interfaces named OM plus a class name with their implementing classes by naming
 * convention, and creates new elements reflectively. newAME maps an interface to its class through
 * itfc2impl, builds it with the no-argument constructor and assigns an id; given a container, it
 * also assigns a free name and the parent. impl2itfc walks the superclass chain in the other
 * direction. getBySimpleName looks names up in a map that interfaces() builds once, lazily and
 * under a lock, by scanning ROOT in every jar and folder on the class path.
 */
package com.miremex.objectmodel;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMLabel;
import com.miremex.util.IdGenerator;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Maps the object model's interfaces (OMX) to their classes (X, same package) and makes new
 * elements from either.
 */
public final class ObjectModelFactory {
	/**
	 * Resource path of the element package, with a trailing slash so that scan can append file
	 * names; register also uses it as a prefix filter on entry names.
	 */
	private static final String ROOT = "com/miremex/objectmodel/elements/";
	/**
	 * Maps simple name to interface; it stays null until the first lookup fills it, and only the
	 * synchronized interfaces() touches it.
	 */
	private static Map<String, Class<? extends OMAbstractModelElement>> interfaces;

	private ObjectModelFactory() {
	}

	/**
	 * A new element of the class of the interface (or of the class itself), with a fresh id; with a
	 * container it gets the container as parent (it is not added) and a name free in it.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends OMAbstractModelElement> T newAME(Class<T> type, OMAbstractModelElement container) {
		// A concrete class is used as it is; an interface is mapped by name, and null here means
		// no matching class was found.
		Class<?> impl = type.isInterface() ? itfc2impl(type) : type;
		if (impl == null) {
			throw new IllegalArgumentException("no class for " + type.getName());
		}
		try {
			// Needs a no-argument constructor; the cast throws ClassCastException, which is not
			// caught here, if the class is not an AbstractModelElement.
			AbstractModelElement e = (AbstractModelElement) impl.getDeclaredConstructor().newInstance();
			e.setId(IdGenerator.getId());
			if (container != null) {
				String base = impl.getSimpleName();
				// Only the first letter is lower-cased: a class RackStorage gives the base
				// rackStorage, which a container element then turns into a free name.
				base = Character.toLowerCase(base.charAt(0)) + base.substring(1);
				e.setName(container instanceof AbstractContainerElement c ? c.getFreeElementName(base) : base);
				// Only the parent link is set; the caller still has to add the element to the
				// container, for example through a CreateCommand.
				e.setParent(container);
			}
			return (T) e;
		} catch (ReflectiveOperationException ex) {
			throw new IllegalArgumentException("cannot make " + impl.getName(), ex);
		}
	}

	public static <T extends OMAbstractModelElement> T newAME(Class<T> type) {
		return newAME(type, null);
	}

	/** A new label of the element (its parent is the element). */
	public static OMLabel newLabel(OMAbstractModelElement owner) {
		OMLabel label = newAME(OMLabel.class);
		// The parent is set here because newAME without a container sets neither parent nor name;
		// the label is not added to the owner's children.
		label.setParent(owner);
		return label;
	}

	/** The class X of interface OMX (same package), or null. */
	public static Class<?> itfc2impl(Class<?> itfc) {
		String name = itfc.getSimpleName();
		// Only names starting with OM follow the convention; OMLabel maps to Label in the same
		// package.
		if (!name.startsWith("OM")) {
			return null;
		}
		try {
			// The class is loaded with initialize false, so its static initializers do not run
			// yet; it is looked up in the interface's own class loader.
			Class<?> impl = Class.forName(itfc.getPackageName() + "." + name.substring(2), false, itfc.getClassLoader());
			// A class with the matching name that does not implement the interface is rejected,
			// not returned.
			return itfc.isAssignableFrom(impl) ? impl : null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** The interface OMX of class X, or of its nearest superclass that has one. */
	@SuppressWarnings("unchecked")
	public static Class<? extends OMAbstractModelElement> impl2itfc(Class<?> impl) {
		// Walks up from the class itself, so a subclass with no OM interface of its own gets the
		// interface of its nearest ancestor that has one.
		for (Class<?> c = impl; c != null; c = c.getSuperclass()) {
			for (Class<?> i : c.getInterfaces()) {
				// The interface needs both the exact name OM plus this class's simple name and the
				// element type; an OM-named interface outside the element hierarchy is skipped.
				if (i.getSimpleName().equals("OM" + c.getSimpleName()) && OMAbstractModelElement.class.isAssignableFrom(i)) {
					return (Class<? extends OMAbstractModelElement>) i;
				}
			}
		}
		// Reached when no class in the chain directly implements its own OM-named interface.
		return null;
	}

	/** The element interface of that simple name ("OMRackStorage"), or null. */
	public static Class<? extends OMAbstractModelElement> getBySimpleName(String simpleName) {
		return interfaces().get(simpleName);
	}

	/**
	 * Synchronized, so that concurrent first lookups build the map only once; every later call
	 * returns the same map.
	 */
	private static synchronized Map<String, Class<? extends OMAbstractModelElement>> interfaces() {
		if (interfaces == null) {
			interfaces = new HashMap<>();
			ClassLoader loader = ObjectModelFactory.class.getClassLoader();
			try {
				// Several roots come back when the package is spread over jars or folders; all of
				// them fill one map, and a later interface with the same simple name replaces an
				// earlier one.
				Enumeration<URL> roots = loader.getResources(ROOT);
				while (roots.hasMoreElements()) {
					URL url = roots.nextElement();
					if ("jar".equals(url.getProtocol())) {
						JarURLConnection connection = (JarURLConnection) url.openConnection();
						// With caching off this connection gets its own JarFile, which the try
						// block then closes without closing a shared cached one.
						connection.setUseCaches(false);
						try (JarFile jar = connection.getJarFile()) {
							Enumeration<JarEntry> entries = jar.entries();
							while (entries.hasMoreElements()) {
								register(entries.nextElement().getName(), loader);
							}
						}
					} else if ("file".equals(url.getProtocol())) {
						// The URL path is percent-encoded, so it is decoded before it is used as a
						// file name; a %20 in a folder name becomes a space.
						File dir = new File(URLDecoder.decode(url.getPath(), StandardCharsets.UTF_8));
						// The scan starts with ROOT as the prefix, so file paths are rebuilt in
						// the same form as jar entry names.
						scan(dir, ROOT, loader);
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException("cannot list the element classes", e);
			}
		}
		return interfaces;
	}

	private static void scan(File dir, String path, ClassLoader loader) {
		// listFiles returns null for a path that is not a directory or on an I/O error; then
		// nothing is registered from it.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					scan(f, path + f.getName() + "/", loader);
				} else {
					register(path + f.getName(), loader);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static void register(String entry, ClassLoader loader) {
		String simple = entry.substring(entry.lastIndexOf('/') + 1);
		// Skips entries outside the element package, files that are not classes, classes whose
		// names do not start with OM, and nested or anonymous classes, whose names contain $.
		if (!entry.startsWith(ROOT) || !simple.startsWith("OM") || !simple.endsWith(".class") || simple.contains("$")) {
			return;
		}
		try {
			// Strips the 6-character .class suffix and turns slashes into dots: ROOT plus
			// graphical/OMLabel.class becomes com.miremex.objectmodel.elements.graphical.OMLabel.
			Class<?> c = Class.forName(entry.substring(0, entry.length() - 6).replace('/', '.'), false, loader);
			// OM-named classes that are not interfaces, and interfaces that are not element types,
			// are left out of the map.
			if (c.isInterface() && OMAbstractModelElement.class.isAssignableFrom(c)) {
				interfaces.put(c.getSimpleName(), (Class<? extends OMAbstractModelElement>) c);
			}
		} catch (ClassNotFoundException | LinkageError e) {
			// not an element interface we can load
		}
	}
}
