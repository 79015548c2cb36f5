/*
 * Stand-in for the licence mechanism's local key store (outside this program). No key is
 * installed and none is made: getLicenseContent always refuses.
 */
package com.miremex.ui;

import com.xj.miremex.lm.LicenseContent;

import java.io.IOException;

/** The local licence key of modes 1 and 4. */
public final class LicenseConstants {
	/** The key that blocks of a secure session are made with: none in this program. */
	public static final byte[] KEY = {};

	private static final LicenseConstants INSTANCE = new LicenseConstants();

	private LicenseConstants() {
	}

	public static LicenseConstants instance() {
		return INSTANCE;
	}

	/** Refuses: no licence key is installed. */
	public LicenseContent getLicenseContent() throws IOException {
		throw new IOException("No licence key is installed");
	}
}
