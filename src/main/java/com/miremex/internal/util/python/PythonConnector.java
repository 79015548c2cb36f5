/*
 * Resolves the connector jar path: the system property's value when it is set, otherwise
 * ai_connector.jar made absolute against the current working directory.
 */
package com.miremex.internal.util.python;

import java.io.File;

/**
 * Where the AI connector library (the jar with the block descriptors) lies: the system property
 * {@value #JAR_PROPERTY}, else ai_connector.jar in the working folder.
 */
public class PythonConnector {
	public static final String JAR_PROPERTY = "miremex.ai.connector.jar"; //$NON-NLS-1$

	public static String getAIConnectorJarPath() {
		// The default path is built on every call, even when the property is set, so it follows
		// the working directory at call time.
		return System.getProperty(JAR_PROPERTY, new File("ai_connector.jar").getAbsolutePath()); //$NON-NLS-1$
	}
}
