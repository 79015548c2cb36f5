/*
 * Checks that message fields read their bundle texts, and that getUniqueNames finds free names.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class MessagesAndNamesTest {
	@Test
	void descriptiveKeysGetTheBundlesTextsAndHiddenKeysTheKeyItself() {
		assertEquals("Zoom In", GraphicalEditorMessages.zoomIn);
		assertEquals("l", GraphicalEditorMessages.l);
		// the other names of the messages class read the same fields
		assertEquals("Small Icons", PaletteLabels.SMALL_ICONS);
	}

	@Test
	void uniqueNamesSkipTakenOnesAndEachOther() {
		// Traced: "connector" and "connector2" are taken, so the first new name is connector1.
		// connector2 is skipped, and the second new name is connector3, distinct from the first.
		assertEquals(List.of("connector1", "connector3"), ElementCreator.getUniqueNames("connector", 2, List.of(named("connector"), named("connector2"))));
	}

	/**
	 * An anonymous subclass, only to have an element that carries a name.
	 */
	private static com.miremex.objectmodel.elements.AbstractModelElement named(String name) {
		com.miremex.objectmodel.elements.AbstractModelElement e = new com.miremex.objectmodel.elements.AbstractModelElement() {
		};
		e.setName(name);
		return e;
	}
}
