/*
 * Checks an ActiveObjectClass as its constructor builds it, with one level that is current, a
 * scale parented to it and an agent link, and how element lookup, free names and the current level
 * treat elements placed inside levels. A second test writes a Model holding an ActiveObjectClass
 * through Java serialization and reads it back, checking that parent links, the current level and
 * upward event passing work on the copy.
 */
package com.miremex.objectmodel.elements;

import static org.junit.jupiter.api.Assertions.*;

import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Path;

import java.beans.PropertyChangeEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** An agent type's parts and levels, its name space, and a model surviving serialization. */
class ActiveObjectClassTest {

	@Test
	void aNewClassHasItsPartsAndLevelContentsCount() {
		ActiveObjectClass aoc = new ActiveObjectClass();
		Level level = aoc.getCurrentLevel();
		assertNotNull(level);
		assertEquals(List.of(level), aoc.getLevels());
		assertSame(aoc, aoc.getScale().getParent());
		assertNotNull(aoc.getAgentLink());

		Path path = new Path();
		path.setName("path");
		level.addModelElement(path);
		assertEquals(List.of(path), aoc.getElementsInLevels(Path.class));
		assertEquals("path1", aoc.getFreeElementName("path")); // names below levels count

		Level second = new Level();
		aoc.addModelElement(second);
		// The current level is switched through its property name, not a setter.
		aoc.setPropertyValue("CURRENT_LEVEL ", second);
		assertSame(second, aoc.getCurrentLevel());
		aoc.removeModelElement(second);
		assertSame(level, aoc.getCurrentLevel()); // a removed current level falls back to the first
	}

	@Test
	void aModelSurvivesSerialization() throws Exception {
		Model model = new Model("m");
		ActiveObjectClass aoc = new ActiveObjectClass("Main");
		model.addModelElement(aoc);
		aoc.setDescription("root");

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(model);
		}
		Model copy;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			copy = (Model) in.readObject();
		}
		ActiveObjectClass main = copy.getActiveObjectClasses().get(0);
		assertEquals("root", main.getDescription());
		assertSame(copy, main.getParent());
		// The copy's current level must be the copy's own first level.
		assertSame(main.getLevels().get(0), main.getCurrentLevel());

		List<PropertyChangeEvent> heard = new ArrayList<>();
		copy.addPropertyChangeListener(heard::add);
		// Renaming the scale, two levels below the model, must reach the model's listener exactly
		// once.
		main.getScale().setName("ruler");
		assertEquals(1, heard.size()); // events go up again after loading
	}
}
