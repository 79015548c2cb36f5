/*
 * Stand-in for a block of the licence mechanism's secure session (outside this program): the
 * encrypted licence content. Only a secure device could decrypt it, and there is none.
 */
package com.miremex.ui;

import com.xj.miremex.lm.LicenseContent;

/** The licence content read through a SecureSession with a key. */
public final class EncryptedBlock {
	private final boolean write;
	private byte[] key = {};

	public EncryptedBlock(boolean write) {
		this.write = write;
	}

	public void init(byte[] key) {
		this.key = key.clone();
	}

	/** Refuses: no secure device decrypted the block. */
	public LicenseContent getContent() {
		throw new IllegalStateException("No licence content (" + (write ? "write" : "read") + " block, key of " + key.length + " bytes)");
	}
}
