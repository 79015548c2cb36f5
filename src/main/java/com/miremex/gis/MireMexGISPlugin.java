/*
 * Keeps the most recently constructed instance in a static field.
 */
package com.miremex.gis;

import org.eclipse.core.runtime.Plugin;

/**
 * The GIS plug-in (its bundle holds the built-in map tiles). Made by the platform at its start,
 * or on first use where no platform runs.
 */
public class MireMexGISPlugin extends Plugin {
	private static MireMexGISPlugin plugin;

	public MireMexGISPlugin() {
		plugin = this;
	}

	public static synchronized MireMexGISPlugin getDefault() {
		// With no instance yet, one is made, and its constructor stores itself; being
		// synchronized, concurrent getDefault calls make only one.
		if (plugin == null) {
			new MireMexGISPlugin();
		}
		return plugin;
	}
}
