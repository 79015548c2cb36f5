/*
 * Represents one registered file of a model, named after the last part of its path and resolved
 * against the model's folder on demand.
 */
package com.miremex.objectmodel.elements.resources;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.PropertyName;

import java.io.File;

/**
 * A file of a model (image, 3D object, text, ...), registered in the model's
 * {@link ResourceManager}; its path is relative to the model folder (or absolute when the file
 * lies outside it). Named after the file.
 */
public class Resource extends AbstractModelElement {
	@PropertyName("Path")
	private String path;

	public Resource() {
	}

	public Resource(String path) {
		// File.getName keeps only the last part of the path, e.g. "images/logo.png" names the
		// resource "logo.png".
		super(new File(path).getName());
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	/** The path of the file on disk. */
	public String getAbsolutePath() {
		return getFile().getAbsolutePath();
	}

	/** The file: the path resolved against the model folder. */
	public File getFile() {
		File f = new File(path);
		// An absolute path is used as it stands; so is a relative one when there is no model or
		// folder, and Java then resolves it against the working directory.
		if (f.isAbsolute() || getModel() == null || getModel().getModelFolder() == null) {
			return f;
		}
		// E.g. path "images/logo.png" in model folder "/work/m" gives "/work/m/images/logo.png".
		return new File(getModel().getModelFolder(), path);
	}
}
