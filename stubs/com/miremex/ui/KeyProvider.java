/*
 * Stand-in for the licence mechanism's public key (outside this program). No key is made, so
 * nothing can be verified: getPublicKey refuses.
 */
package com.miremex.ui;

import java.security.KeyException;
import java.security.PublicKey;

/** Gives the key that licence signatures are verified with. */
public final class KeyProvider {
	private KeyProvider() {
	}

	public static PublicKey getPublicKey() throws KeyException {
		throw new KeyException("No licence key is available");
	}
}
