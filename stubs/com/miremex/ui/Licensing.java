/*
 * Stand-in for the licence mechanism's feature check of levels (outside this program): it answers
 * for the edition ProductInfo gives, and only the professional edition has it.
 */
package com.miremex.ui;

/** Whether the edition may clone levels. */
public final class Licensing {
	private Licensing() {
	}

	public static boolean isLevelAvailable() {
		return ProductInfo.getProductType() == ProductInfo.PROFESSIONAL;
	}
}
