/*
 * Stand-in for the licence mechanism's product edition (outside this program). With no licence
 * the program is the lowest edition, the personal learning edition; only a test's own call may
 * set another.
 */
package com.miremex.ui;

/** The product edition that PaletteElementsPolicy asks about. */
public final class ProductInfo {
	public static final int PERSONAL_LEARNING = 56;
	public static final int PROFESSIONAL = 74;
	public static final int UNIVERSITY = 1232;

	private static int productType = PERSONAL_LEARNING;
	private static boolean universityResearcher;

	private ProductInfo() {
	}

	public static int getProductType() {
		return productType;
	}

	public static boolean isUniversityResearcher() {
		return universityResearcher;
	}

	/** For tests only: sets the edition (package-private, so no code of the program calls it). */
	static void setForTest(int type, boolean researcher) {
		productType = type;
		universityResearcher = researcher;
	}
}
