/*
 * Stand-in for the client of the licence server (mode 3; outside this program). There is no
 * licence server: getLicense always refuses and nothing is sent anywhere.
 */
package com.miremex.internal.application.licenseserver;

import java.io.IOException;

/** Asks the licence server for a licence. */
public final class LicenseServerClient {
	private static final LicenseServerClient INSTANCE = new LicenseServerClient();

	private LicenseServerClient() {
	}

	public static LicenseServerClient getInstance() {
		return INSTANCE;
	}

	/** Refuses: no licence server. */
	public License getLicense() throws IOException {
		throw new IOException("No licence server");
	}
}
