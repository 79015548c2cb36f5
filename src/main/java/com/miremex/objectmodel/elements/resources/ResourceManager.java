/*
 * Keeps the list of a model's resources and maps paths to them, storing each path relative to the
 * model folder with forward slashes. find and add both pass paths through relative, so the same
 * file given as an absolute or a relative path matches one entry. copyFilesFromAME relies on
 * collectReferences, which walks an element tree by reflection, to bring the files a copied
 * element refers to into this model's folder and register them.
 */
package com.miremex.objectmodel.elements.resources;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.references.ResourceReference;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The resource files of a model.
 */
public class ResourceManager implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final Model model;
	private final List<Resource> resources = new ArrayList<>();

	public ResourceManager(Model model) {
		this.model = model;
	}

	public List<Resource> getResources() {
		// Returns a copy, so callers cannot change the registration through it.
		return new ArrayList<>(resources);
	}

	/**
	 * The resource of that path (relative to the model folder, or absolute inside it), or null.
	 */
	public Resource find(String path) {
		// Stored paths are compared after backslashes become slashes, so a stored img\a.png
		// matches "img/a.png".
		String key = relative(path);
		for (Resource r : resources) {
			if (normalize(r.getPath()).equals(key)) {
				return r;
			}
		}
		return null;
	}

	/** Registers the file as a resource (see {@link #find(String)} for the path) and returns it. */
	public Resource add(String path) {
		// No check for an existing entry is made here; copyFilesFromAME calls find first.
		Resource r = new Resource(relative(path));
		add(r);
		return r;
	}

	/** Registers a resource again (undo of its removal). */
	public void restore(Resource r) {
		// The contains check keeps a resource from being listed twice when it is restored more
		// than once.
		if (!resources.contains(r)) {
			add(r);
		}
	}

	/** Removes the resource's registration (the file stays). */
	public boolean delete(Resource r) {
		return resources.remove(r);
	}

	private void add(Resource r) {
		resources.add(r);
		// Setting the parent makes the resource's getFile resolve against this model's folder.
		r.setParent(model);
	}

	/**
	 * Copies the files the element (and everything under it) refers to from the source model
	 * folder into this model's folder and registers each as a resource here.
	 */
	public void copyFilesFromAME(String sourceModelFolder, AbstractModelElement element) throws IOException {
		for (ResourceReference ref : collectReferences(element)) {
			String name = ref.getFileName();
			// Empty or missing file names are skipped.
			if (name == null || name.isEmpty()) {
				continue;
			}
			String targetFolder = model.getModelFolder();
			// When either folder is unknown nothing is copied, but the name is still registered
			// below.
			if (sourceModelFolder != null && targetFolder != null) {
				Path source = Paths.get(sourceModelFolder).resolve(name);
				Path target = Paths.get(targetFolder).resolve(name);
				// The copy is skipped when the source file is missing or is the same file as the
				// target, e.g. when both models share a folder.
				if (Files.exists(source) && !source.toAbsolutePath().normalize().equals(target.toAbsolutePath().normalize())) {
					// Subfolders in the name, such as "img" in "img/a.png", are created first, and
					// an existing target file is overwritten.
					Files.createDirectories(target.toAbsolutePath().getParent());
					Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
			// A name that is already registered is not added again.
			if (find(name) == null) {
				add(name);
			}
		}
	}

	/** True if the element or an element under it refers to a resource file. */
	public static boolean hasResources(AbstractModelElement element) {
		return !collectReferences(element).isEmpty();
	}

	/** The resource references held in the fields of the element and of the elements under it. */
	public static List<ResourceReference> collectReferences(AbstractModelElement element) {
		List<ResourceReference> result = new ArrayList<>();
		collect(element, result);
		return result;
	}

	private static void collect(AbstractModelElement element, List<ResourceReference> result) {
		// Every non-static, non-primitive field declared in the class and its superclasses is
		// read, so references held in private fields are found too.
		for (Class<?> c = element.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) {
					continue;
				}
				try {
					f.setAccessible(true);
					Object v = f.get(element);
					if (v instanceof ResourceReference r) {
						result.add(r);
					} else if (v instanceof Collection<?> col) {
						for (Object o : col) {
							if (o instanceof ResourceReference r) {
								result.add(r);
							}
						}
					}
				} catch (ReflectiveOperationException | RuntimeException e) {
					// a field this module may not read holds no reference of ours
				}
			}
		}
		// Children of containers are walked recursively, so the list covers the whole subtree; a
		// reference held in two places is listed twice.
		if (element instanceof IReadContainer container) {
			for (AbstractModelElement child : container.getChildren()) {
				collect(child, result);
			}
		}
	}

	private String relative(String path) {
		String folder = model.getModelFolder();
		// E.g. folder "/work/m" and path "/work/m/img/a.png" give "img/a.png"; a path outside the
		// folder, or a relative one, only has its backslashes replaced.
		if (folder != null && new File(path).isAbsolute()) {
			Path p = Paths.get(path).toAbsolutePath().normalize();
			Path f = Paths.get(folder).toAbsolutePath().normalize();
			if (p.startsWith(f)) {
				return normalize(f.relativize(p).toString());
			}
		}
		return normalize(path);
	}

	private static String normalize(String path) {
		return path.replace('\\', '/');
	}
}
