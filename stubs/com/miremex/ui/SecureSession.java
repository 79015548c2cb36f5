/*
 * Stand-in for the licence mechanism's session with a secure device (mode 2; outside this
 * program). There is no device: every block written is refused.
 */
package com.miremex.ui;

import java.io.IOException;

/** A session that signs and decrypts licence blocks on a secure device. */
public final class SecureSession {
	public static final int DEFAULT_MODE = 0;

	private final SecurityContext context;

	public SecureSession(SecurityContext context) {
		this.context = context;
	}

	/** Refuses: no secure device answers. */
	public void write(SignatureBlock block) throws IOException {
		refuse();
	}

	/** Refuses: no secure device answers. */
	public void write(EncryptedBlock block) throws IOException {
		refuse();
	}

	private void refuse() throws IOException {
		throw new IOException("No secure licence device in mode " + context.getMode());
	}
}
