/*
 * Stand-in for the licence data inside a server licence (outside this program): the hash of the
 * machine the licence was issued for.
 */
package com.xj.miremex.application;

import java.io.Serializable;

/** Licence data of a server licence. */
public final class LData implements Serializable {
	private static final long serialVersionUID = 1L;

	private final byte[] hardwareInformationHash;

	public LData(byte[] hardwareInformationHash) {
		this.hardwareInformationHash = hardwareInformationHash.clone();
	}

	public byte[] getHardwareInformationHash() {
		return hardwareInformationHash.clone();
	}
}
