/*
 * Static helpers only, never instantiated: a check of the test-mode system property and a warning
 * log for the Python API.
 */
package com.miremex.ui;

import com.miremex.util.Logger;

/**
 * The program's side of the Python (AI) API service: its log and its test mode. The test mode
 * (system property miremex.python.testMode=true) adds the actions that try the API on the open
 * agent type.
 */
public final class PythonServiceHost {
	public static final String TEST_MODE_PROPERTY = "miremex.python.testMode"; //$NON-NLS-1$

	private PythonServiceHost() {
	}

	/**
	 * Boolean.getBoolean is true only when the property is set and equals "true", ignoring case;
	 * an unset property or any other value means off.
	 */
	public static boolean isTestModeEnabled() {
		return Boolean.getBoolean(TEST_MODE_PROPERTY);
	}

	/** Logs a warning of the Python API's processing. */
	public static void logWarning(String message) {
		Logger.warning("%s", message); //$NON-NLS-1$
	}
}
