/*
 * Refers to a model's resource file either through a bound Resource or by package and file name
 * alone. getElement and getResource both return the bound resource. An unbound reference never
 * resolves by itself, since nothing here looks the file up.
 */
package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.resources.Resource;

import java.util.Objects;

/**
 * A reference to a resource file of a model: given the resource, or only the package and file
 * name (then getElement is null until it is bound to a resource).
 */
public class ResourceReference implements IReference<Resource>, java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final String packageName;
	private final String fileName;
	private final Resource resource;

	public ResourceReference(Resource resource) {
		this.resource = resource;
		// The path is taken as the resource stores it: relative to the model folder unless the
		// file lies outside it.
		this.fileName = resource.getPath();
		// A resource that belongs to no model gets a null package.
		this.packageName = resource.getModel() == null ? null : resource.getModel().getJavaPackageName();
	}

	public ResourceReference(String packageName, String fileName) {
		this.packageName = packageName;
		this.fileName = fileName;
		this.resource = null;
	}

	@Override
	public Resource getElement() {
		return resource;
	}

	public String getPackageName() {
		return packageName;
	}

	/** The resource (null while the reference holds only the file name). */
	public Resource getResource() {
		return resource;
	}

	/** The file's path relative to the model folder. */
	public String getFileName() {
		return fileName;
	}

	@Override
	public boolean equals(Object o) {
		// The bound resource is ignored, so a bound reference equals an unbound one with the same
		// package and file name.
		return o instanceof ResourceReference r && Objects.equals(packageName, r.packageName)
				&& Objects.equals(fileName, r.fileName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(packageName, fileName);
	}
}
