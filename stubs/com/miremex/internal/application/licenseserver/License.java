/*
 * Stand-in for a licence that the licence server hands out (outside this program): signed data
 * as hexadecimal texts. LicenseServerClient never gives one.
 */
package com.miremex.internal.application.licenseserver;

/** A licence from the licence server: its signature, the signed data and the licence data. */
public final class License {
	private final String signatureHex;
	private final String signedDataHex;
	private final String licenseDataHex;

	public License(String signatureHex, String signedDataHex, String licenseDataHex) {
		this.signatureHex = signatureHex;
		this.signedDataHex = signedDataHex;
		this.licenseDataHex = licenseDataHex;
	}

	public String getSignatureHex() {
		return signatureHex;
	}

	public String getSignedDataHex() {
		return signedDataHex;
	}

	public String getLicenseDataHex() {
		return licenseDataHex;
	}
}
