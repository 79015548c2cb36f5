/*
 * Checks the edition rules seen when no licence is present. ProductInfo reports the lowest
 * edition, and the palette policy refuses some element classes by returning the not-available
 * label instead of null. Level features are off. A test-only switch to a higher edition lifts
 * these limits, and the lowest edition is restored afterwards.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.miremex.objectmodel.elements.graphical.connectivity.Query;
import com.miremex.objectmodel.elements.graphical.controls.ListBox;
import com.miremex.views.palette.PaletteElementsPolicy;

import org.junit.jupiter.api.Test;

/** With no licence the program is the lowest edition: the palette refuses what that edition lacks. */
class EditionTest {
	@Test
	void theLowestEditionRefusesWhatItLacks() {
		// The loop assumes nothing earlier in this JVM has left ProductInfo at another edition.
		assertEquals(ProductInfo.PERSONAL_LEARNING, ProductInfo.getProductType());
		for (Class<?> c : new Class<?>[] { Query.class, ListBox.class, Database.class }) {
			assertEquals(PaletteLabels.ELEMENT_NOT_AVAILABLE, PaletteElementsPolicy.checkElementAccess(c), c.getName());
		}
		assertFalse(Licensing.isLevelAvailable());
		assertFalse(FeatureAccess.isLevelCloningAllowed());
		try {
			ProductInfo.setForTest(ProductInfo.PROFESSIONAL, false);
			// Under the higher edition checkElementAccess returns null, meaning the element may be
			// placed.
			assertNull(PaletteElementsPolicy.checkElementAccess(Query.class));
			assertTrue(FeatureAccess.isLevelCloningAllowed());
		} finally {
			// Restored in finally, so a failed assertion does not leave later tests running as the
			// higher edition.
			ProductInfo.setForTest(ProductInfo.PERSONAL_LEARNING, false);
		}
	}
}
