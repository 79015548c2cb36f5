/*
 * Stand-in for the licence mechanism's secure-device context (outside this program): it only
 * names the mode a SecureSession is opened in.
 */
package com.miremex.ui;

/** The context a SecureSession is opened in. */
public final class SecurityContext {
	private final int mode;

	private SecurityContext(int mode) {
		this.mode = mode;
	}

	public static SecurityContext forMode(int mode) {
		return new SecurityContext(mode);
	}

	public int getMode() {
		return mode;
	}
}
