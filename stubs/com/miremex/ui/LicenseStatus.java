/*
 * Stand-in for the licence mechanism's status (outside this program): it only tells which way
 * of licensing is set up. Whatever the mode, every way refuses (see LicenseConstants,
 * SecureSession, LicenseServerClient).
 */
package com.miremex.ui;

/** The licensing mode: 1 and 4 a local key, 2 a secure session, 3 a licence server. */
public final class LicenseStatus {
	/** The setting (a system property) that names the mode; 1 when unset. */
	public static final String MODE_SETTING = "miremex.licenseMode";

	private LicenseStatus() {
	}

	public static int getMode() {
		return Integer.getInteger(MODE_SETTING, 1);
	}
}
