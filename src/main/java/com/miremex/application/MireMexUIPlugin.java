/*
 * The UI plug-in singleton and the source of the program version. The constructor stores each new
 * instance in the static field, so the instance the platform makes becomes the default; getDefault
 * makes one itself only when none exists yet. getVersion reads the running bundle's version and
 * falls back to the built-in constant when getBundle gives null.
 */
package com.miremex.application;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;

/**
 * The program's main UI plug-in. Made by the platform at its start, or on first use where no
 * platform runs.
 */
public class MireMexUIPlugin extends AbstractUIPlugin {
	/**
	 * The newest release this program names (the Python API accepts it).
	 */
	private static final String PRODUCT_VERSION = "8.9.8"; //$NON-NLS-1$

	private static MireMexUIPlugin plugin;

	public MireMexUIPlugin() {
		plugin = this;
	}

	/**
	 * Synchronized so that two first calls cannot both create an instance.
	 */
	public static synchronized MireMexUIPlugin getDefault() {
		if (plugin == null) {
			new MireMexUIPlugin();
		}
		return plugin;
	}

	/**
	 * The program's version: its bundle's (major.minor.micro) when it runs as a bundle.
	 */
	public static Version getVersion() {
		Bundle bundle = getDefault().getBundle();
		if (bundle != null) {
			org.osgi.framework.Version v = bundle.getVersion();
			// Only major, minor and micro are kept and the qualifier is dropped, so
			// 1.2.3.qualifier becomes 1.2.3.
			return new Version(v.getMajor() + "." + v.getMinor() + "." + v.getMicro()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return new Version(PRODUCT_VERSION);
	}

	/**
	 * A version as text, e.g. "8.9.8".
	 */
	public static class Version {
		private final String version;

		Version(String version) {
			this.version = version;
		}

		public String getVersion() {
			return version;
		}
	}
}
