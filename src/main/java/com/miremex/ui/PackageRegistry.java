/*
 * Builds, on each call, a new map from Java package name to library over the workspace's global
 * context.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.library.Library;

import java.util.LinkedHashMap;
import java.util.Map;

/** The Java packages of the libraries the workspace holds. */
public class PackageRegistry {
	/** Package name to its library, for every library of the workspace. */
	public Map<String, Library> getPackages() {
		Map<String, Library> packages = new LinkedHashMap<>();
		for (Library library : MiremexWorkspace.getGlobalContext().getLibraries())
			if (library.getJavaPackageName() != null)
				packages.put(library.getJavaPackageName(), library);
		return packages;
	}
}
