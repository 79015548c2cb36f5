package com.miremex.graphicaleditor.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.graphicaleditor.EditorFixture;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;

import org.junit.jupiter.api.Test;

/** E2, E3, E8: select by click, move by drag, undo and redo the move. */
class SelectAndMoveTest {
	@Test
	void clickSelectsDragMovesAndUndoRestores() {
		try (EditorFixture f = new EditorFixture()) {
			Rectangle r = f.add(Rectangle.class);
			r.setX(100);
			r.setY(100);
			r.setWidth(60);
			r.setHeight(40);
			f.flush();
			f.click(130, 120, 0);
			assertEquals(1, f.viewer.getSelectedElements().size());
			assertTrue(f.viewer.getSelectedElements().contains(r));
			f.drag(130, 120, 180, 150, 0);
			assertEquals(150, r.getX(), 1e-9);
			assertEquals(130, r.getY(), 1e-9);
			MiremexWorkspace.getCommandStack().undo();
			assertEquals(100, r.getX(), 1e-9);
			MiremexWorkspace.getCommandStack().redo();
			assertEquals(150, r.getX(), 1e-9);
		}
	}
}
