/*
 * Stand-in for the licence mechanism's feature check of level cloning (outside this program): the
 * same check as Licensing.isLevelAvailable.
 */
package com.miremex.ui;

/** Whether the edition may clone levels. */
public final class FeatureAccess {
	private FeatureAccess() {
	}

	public static boolean isLevelCloningAllowed() {
		return Licensing.isLevelAvailable();
	}
}
