/*
 * Provides one shared settings object with no state; the private constructor keeps defaultSettings
 * the only instance, so callers may compare it by identity.
 */
package com.miremex.ui;

/**
 * How a model run is started. Callers so far only start runs the default way
 * ({@link #defaultSettings}); the simulation engine stand-in runs every experiment alike.
 */
public final class ExecutionSettings {
	/** The settings of a run started from the user interface or the Python API. */
	public static final ExecutionSettings defaultSettings = new ExecutionSettings();

	private ExecutionSettings() {
	}
}
