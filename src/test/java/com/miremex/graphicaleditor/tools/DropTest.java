package com.miremex.graphicaleditor.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.miremex.graphicaleditor.EditorEventDispatcher;
import com.miremex.graphicaleditor.EditorFixture;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.views.palette.model.ElementItem;

import java.lang.reflect.Constructor;
import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;

/** D5, P2: an item dragged from the palette onto the canvas is copied into the agent type where it is dropped. */
class DropTest {
	/** A drop target event at a canvas point carrying the data (SWT makes these only inside a real drag). */
	private static DropTargetEvent event(EditorFixture f, int x, int y, Object data) throws Exception {
		Class<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent");
		Constructor<?> c = dndEvent.getDeclaredConstructor();
		c.setAccessible(true);
		Event e = (Event) c.newInstance();
		Point display = f.viewer.getFigureCanvas().toDisplay(x, y);
		e.widget = f.viewer.getFigureCanvas();
		e.x = display.x;
		e.y = display.y;
		e.detail = DND.DROP_COPY;
		java.lang.reflect.Field operations = dndEvent.getDeclaredField("operations");
		operations.setAccessible(true);
		operations.setInt(e, DND.DROP_COPY);
		Constructor<DropTargetEvent> d = DropTargetEvent.class.getDeclaredConstructor(dndEvent);
		d.setAccessible(true);
		DropTargetEvent event = d.newInstance(e);
		event.data = data;
		return event;
	}

	@Test
	void aDroppedItemIsCopiedWhereItIsDropped() throws Exception {
		try (EditorFixture f = new EditorFixture()) {
			// what the palette's rectangle item gives a drag (P2)
			ElementItem<?> item = new ElementItem<>(Rectangle.class, null, null, CreationToolsTest.FACTORY);
			List<?> data = (List<?>) item.createDragData(null);
			Object dragged = data.get(0);
			EditorEventDispatcher dispatcher = f.dispatcher;
			dispatcher.dragEnter(event(f, 250, 150, data));
			dispatcher.dragOver(event(f, 300, 200, data));
			// SWT ends a drop with dragLeave, dropAccept, drop
			dispatcher.dragLeave(event(f, 300, 200, data));
			dispatcher.dropAccept(event(f, 300, 200, data));
			dispatcher.drop(event(f, 300, 200, data));
			f.flush();
			Rectangle dropped = ObjModelUtils.collectElements(f.aoc).stream().filter(Rectangle.class::isInstance)
					.map(Rectangle.class::cast).findFirst().orElseThrow();
			assertNotSame(dragged, dropped);
			assertEquals(300, dropped.getX(), 1e-9);
			assertEquals(200, dropped.getY(), 1e-9);
			assertInstanceOf(SelectionTool.class, f.toolManager.getActiveTool());
			MiremexWorkspace.getCommandStack().undo();
			assertFalse(ObjModelUtils.collectElements(f.aoc).contains(dropped));
		}
	}
}
