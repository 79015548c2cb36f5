package com.miremex.graphicaleditor.handles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.miremex.graphicaleditor.EditorFixture;
import com.miremex.graphicaleditor.handles.resize.ResizeHandle;
import com.miremex.objectmodel.commands.CommandStack;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;

import org.eclipse.draw2d.geometry.Point;
import org.junit.jupiter.api.Test;

/** E4: dragging a handle of the selected element changes it, and one undo takes the change back. */
class HandleDragTest {

	@Test
	void resizeHandleDragIsOneUndoableCommand() {
		try (EditorFixture f = new EditorFixture()) {
			Rectangle r = f.add(Rectangle.class);
			r.setX(100);
			r.setY(100);
			r.setWidth(60);
			r.setHeight(40);
			f.flush();
			f.click(130, 120, 0);
			ResizeHandle se = f.viewer.getHandleLayer().getChildren().stream()
					.filter(h -> h instanceof ResizeHandle && ((ResizeHandle) h).getType() == ResizeHandle.HANDLE_SE)
					.map(ResizeHandle.class::cast).findFirst().orElseThrow();
			Point p = se.getPosition().getCopy();
			f.viewer.translateToRelative(p);

			f.drag(p.x, p.y, p.x + 30, p.y + 20, 0);
			assertEquals(90, r.getWidth(), 1e-9);
			assertEquals(60, r.getHeight(), 1e-9);
			assertEquals(100, r.getX(), 1e-9);

			CommandStack stack = MiremexWorkspace.getCommandStack();
			stack.undo();
			assertEquals(60, r.getWidth(), 1e-9);
			assertEquals(40, r.getHeight(), 1e-9);
			assertFalse(stack.canUndo(), "the whole drag was one command");
			stack.redo();
			assertEquals(90, r.getWidth(), 1e-9);
		}
	}
}
