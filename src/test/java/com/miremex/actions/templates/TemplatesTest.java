/*
 * Drives the template actions through the editor fixture from start to finish. It saves one
 * rectangle's changed fill colour and line width as a template, and the templates file is pointed
 * at a temporary folder. It then checks that saving from an unchanged rectangle adds no template.
 * Finally it applies the template to two selected rectangles and undoes that. A dialog answer is
 * queued before each save, because the save action opens a modal dialog that would otherwise block
 * the run call.
 */
package com.miremex.actions.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.graphicaleditor.EditorFixture;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.templates.ElementTemplate;
import com.miremex.templates.ElementTemplateManager;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** From the context menu, the selection's changed properties saved as a template (its dialog answered with OK), then applied to others. */
class TemplatesTest {
	@Test
	void aSavedTemplateGivesOtherElementsItsValuesInOneUndoableStep(@TempDir Path dir) {
		// The property is set before the fixture starts, so the template manager writes to a file
		// in the test's temporary folder, which is removed after the test.
		System.setProperty(ElementTemplateManager.FILE_PROPERTY, dir.resolve("templates.bin").toString());
		try (EditorFixture f = new EditorFixture()) {
			Rectangle a = f.add(Rectangle.class), b = f.add(Rectangle.class), c = f.add(Rectangle.class);
			a.setFillColor(0xFFCC0000);
			a.setLineWidth(3);
			f.viewer.setSelectionToElement(a, true);
			SaveAsTemplateAction save = EditorFixture.action(f.contextMenu(), SaveAsTemplateAction.class);
			assertTrue(save.isEnabled());
			// This is queued before run because the save dialog is modal: the fixture's timer
			// presses OK from inside the dialog's event loop while run is still blocked.
			f.answerDialog("OK");
			save.run();
			// Index 0 is the only template for Rectangle at this point, so it must be the one just
			// saved, named after the element.
			ElementTemplate template = ElementTemplateManager.getTemplates(Rectangle.class).get(0);
			assertEquals(a.getName(), template.getName());
			assertTrue(dir.resolve("templates.bin").toFile().isFile(), "kept in the templates file");
			f.viewer.setSelectionToElement(b, true);
			f.answerDialog("OK"); // nothing changed on b: a message, no template
			EditorFixture.action(f.contextMenu(), SaveAsTemplateAction.class).run();
			// The count is still one: the second save, on a rectangle with no changed properties,
			// added nothing.
			assertEquals(1, ElementTemplateManager.getTemplates(Rectangle.class).size());

			f.viewer.setSelectionToElements(List.of(b, c), true);
			assertTrue(f.contextMenu().stream().noneMatch(SaveAsTemplateAction.class::isInstance), "saved from one element only");
			ApplyTemplateAction apply = EditorFixture.action(f.contextMenu(), ApplyTemplateAction.class);
			assertTrue(apply.isEnabled());
			apply.run();
			// Both changed values reach both selected rectangles; the test samples the fill on c
			// and the width on b.
			assertEquals(0xFFCC0000, c.getFillColor());
			assertEquals(3, b.getLineWidth(), 1e-9);
			// A single undo has to restore both rectangles, so the apply must have been one
			// command on the stack. Integer.equals treats a null fill colour as different from the
			// template's value.
			MiremexWorkspace.getCommandStack().undo();
			assertFalse(Integer.valueOf(0xFFCC0000).equals(b.getFillColor()) || Integer.valueOf(0xFFCC0000).equals(c.getFillColor()));
		}
	}
}
