/*
 * Reports whether the path PythonConnector resolves names an existing regular file; a folder or a
 * missing path gives false.
 */
package com.miremex.internal.util;

import java.io.File;

import com.miremex.internal.util.python.PythonConnector;

/**
 * Whether the AI model generation (its connector library) is there to use.
 */
public class ScaleUtils {
	public static boolean isAvailable() {
		return new File(PythonConnector.getAIConnectorJarPath()).isFile();
	}
}
