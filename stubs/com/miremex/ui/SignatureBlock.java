/*
 * Stand-in for a block of the licence mechanism's secure session (outside this program): the
 * data to be signed. Only a secure device could sign it, and there is none.
 */
package com.miremex.ui;

/** Data to be signed by a SecureSession with a key. */
public final class SignatureBlock {
	private final byte[] data;
	private byte[] key = {};

	public SignatureBlock(byte[] data) {
		this.data = data.clone();
	}

	public void init(byte[] key) {
		this.key = key.clone();
	}

	/** Refuses: no secure device signed the block. */
	public byte[] getBytes() {
		throw new IllegalStateException("No signature for " + data.length + " bytes (key of " + key.length + " bytes)");
	}
}
