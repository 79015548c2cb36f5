/*
 * Works out, once in the constructor, how a model names a file and where that file lives. Absolute
 * paths are canonicalized and tested against the base folder. Example with base /m: /m/img/a.png
 * gives img/a.png; /x/a.png gives a.png when the structure is preserved, otherwise /x/a.png. A
 * relative name stays and lies under /m.
 */
package com.miremex.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

/**
 * Where a file given to the model goes and how the model names it: a file inside the base
 * folder is named by its path relative to the folder. A file outside it is named by its absolute
 * path, or, when the structure is preserved (the file is copied in), by its name, which is then
 * also its place in the folder. A relative path is taken as relative to the folder.
 */
public class RelativePathHelper {
	private final String resultFilePath;
	private final String copyFilePath;

	public RelativePathHelper(String baseFolder, String filePath, boolean preserveStructure) {
		File file = new File(filePath);
		if (!file.isAbsolute()) {
			resultFilePath = filePath;
		} else {
			Path base = canonical(new File(baseFolder));
			Path path = canonical(file);
			// Path.startsWith compares whole name elements, so /m2/a.png is not inside /m.
			if (path.startsWith(base)) {
				resultFilePath = base.relativize(path).toString();
			} else if (preserveStructure) {
				resultFilePath = file.getName();
			} else {
				resultFilePath = file.getAbsolutePath();
			}
		}
		// Relative names are resolved against the base folder; an absolute name is its own copy
		// path.
		copyFilePath = new File(resultFilePath).isAbsolute() ? resultFilePath
				: new File(baseFolder, resultFilePath).getAbsolutePath();
	}

	/** The name of the file in the model (relative to the folder where it is inside). */
	public String getResultFilePath() {
		return resultFilePath;
	}

	/** The absolute path where the file lies (or is to be copied to) for the model. */
	public String getCopyFilePath() {
		return copyFilePath;
	}

	private static Path canonical(File f) {
		try {
			// Canonical form resolves links and "..", so two spellings of one folder compare
			// equal.
			return f.getCanonicalFile().toPath();
		} catch (IOException e) {
			// When canonicalizing fails, this falls back to the absolute, normalized path without
			// resolving links.
			return f.getAbsoluteFile().toPath().normalize();
		}
	}
}
