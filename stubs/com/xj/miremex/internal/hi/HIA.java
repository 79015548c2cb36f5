/*
 * Stand-in for the licence mechanism's machine information (outside this program): a hash of
 * what the Java runtime tells about this machine.
 */
package com.xj.miremex.internal.hi;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The hash of this machine's information that a server licence is bound to. */
public final class HIA {
	private final byte[] hash;

	private HIA(byte[] hash) {
		this.hash = hash;
	}

	public static HIA createInstance() throws NoSuchAlgorithmException {
		String info = System.getProperty("os.name") + '|' + System.getProperty("os.arch") + '|'
				+ Runtime.getRuntime().availableProcessors();
		return new HIA(MessageDigest.getInstance("SHA-256").digest(info.getBytes(StandardCharsets.UTF_8)));
	}

	public byte[] getHash() {
		return hash.clone();
	}
}
