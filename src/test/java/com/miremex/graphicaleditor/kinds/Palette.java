package com.miremex.graphicaleditor.kinds;

import com.miremex.graphicaleditor.EditorEventDispatcher;
import com.miremex.graphicaleditor.EditorFixture;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.tools.CreationTool;
import com.miremex.graphicaleditor.tools.ITool;
import com.miremex.graphicaleditor.tools.LabelEditTool;
import com.miremex.graphicaleditor.tools.TextEditTool;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.ui.DefaultElementFactory;
import com.miremex.views.palette.GEPaletteView;
import com.miremex.views.palette.model.PaletteItem;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Event;

/**
 * What a user does with a palette item (GEPaletteView.createElementItem): arms its tool and draws
 * on the canvas (a press-drag-release for creation tools, clicks ended by a double-click for line,
 * path and connection tools), or, for an item without a tool, drags it onto the canvas.
 */
final class Palette {
	private Palette() {
	}

	/** Creates an element of the type through its palette item at the canvas points (x, y pairs); returns the new elements. */
	static List<AbstractModelElement> create(EditorFixture f, Class<?> type, int... xy) {
		Set<AbstractModelElement> before = Set.copyOf(all(f));
		PaletteItem item = GEPaletteView.createElementItem(type, new DefaultElementFactory());
		ITool tool = item.createTool();
		if (tool == null) {
			drop(f, item.createDragData(null), xy[0], xy[1]);
		} else {
			f.toolManager.setActiveTool(tool);
			if (tool instanceof CreationTool) {
				f.drag(xy[0], xy[1], xy[2], xy[3], 0);
			} else {
				for (int i = 0; i < xy.length; i += 2) {
					f.mouse(SWT.MouseMove, xy[i], xy[i + 1], 0, 0);
					f.click(xy[i], xy[i + 1], 0);
				}
				int x = xy[xy.length - 2], y = xy[xy.length - 1];
				f.mouse(SWT.MouseDown, x, y, 1, 0);
				f.mouse(SWT.MouseDoubleClick, x, y, 1, SWT.BUTTON1);
				f.mouse(SWT.MouseUp, x, y, 1, SWT.BUTTON1);
			}
		}
		if (f.toolManager.getActiveTool() instanceof LabelEditTool || f.toolManager.getActiveTool() instanceof TextEditTool) {
			f.toolManager.setDefaultTool();
		}
		List<AbstractModelElement> created = new ArrayList<>(all(f));
		created.removeAll(before);
		return created;
	}

	/** Drags the data onto the canvas point as the palette's drag source and the editor's drop target do. */
	static void drop(EditorFixture f, Object data, int x, int y) {
		ObjectTransfer.getInstance().setObject(data);
		EditorEventDispatcher dispatcher = new EditorEventDispatcher(f.toolManager);
		DropTargetEvent e = dropEvent(f, x - 10, y - 10);
		dispatcher.dragEnter(e);
		e = dropEvent(f, x, y);
		dispatcher.dragOver(e);
		dispatcher.dragLeave(e); // SWT tells the target that the drag leaves before the drop
		dispatcher.dropAccept(e);
		dispatcher.drop(e);
		f.flush();
		if (System.getenv("PROBE") != null) System.out.println("DROP tool=" + f.toolManager.getActiveTool() + " undo=" + com.miremex.objectmodel.elements.MiremexWorkspace.getCommandStack().getUndoCommand() + " shells=" + f.display.getShells().length);
	}

	private static DropTargetEvent dropEvent(EditorFixture f, int x, int y) {
		try {
			Class<?> dnd = Class.forName("org.eclipse.swt.dnd.DNDEvent");
			Constructor<?> c = dnd.getDeclaredConstructor();
			c.setAccessible(true);
			Event e = (Event) c.newInstance();
			e.widget = f.viewer.getFigureCanvas();
			org.eclipse.swt.graphics.Point p = f.viewer.getFigureCanvas().toDisplay(x, y);
			e.x = p.x;
			e.y = p.y;
			Constructor<DropTargetEvent> k = DropTargetEvent.class.getDeclaredConstructor(dnd);
			k.setAccessible(true);
			DropTargetEvent event = k.newInstance(e);
			event.detail = DND.DROP_COPY;
			event.operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
			return event;
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** Every element below the agent type. */
	static List<AbstractModelElement> all(EditorFixture f) {
		List<AbstractModelElement> list = new ArrayList<>();
		ModelUtilities.addContainerChildren(list, f.aoc);
		return list;
	}

	/** The number of pixels the element's figure changes when the canvas paints (with it, without it). */
	static int paintedPixels(EditorFixture f, AbstractModelElement e) {
		AbstractFigure figure = f.viewer.getFigureManager().getFigureByModelElement(e);
		ImageData with = print(f), without;
		figure.setVisible(false);
		try {
			without = print(f);
		} finally {
			figure.setVisible(true);
		}
		int n = 0;
		for (int x = 0; x < with.width; x++) {
			for (int y = 0; y < with.height; y++) {
				n += with.getPixel(x, y) == without.getPixel(x, y) ? 0 : 1;
			}
		}
		return n;
	}

	private static ImageData print(EditorFixture f) {
		org.eclipse.swt.graphics.Point size = f.viewer.getFigureCanvas().getSize();
		Image image = new Image(f.display, size.x, size.y);
		GC gc = new GC(image);
		f.viewer.getFigureCanvas().print(gc);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		return data;
	}

	/** The element's properties as text (point lists by their points): equal texts, equal states. */
	static Map<String, String> state(AbstractModelElement e) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String name : new java.util.TreeSet<>(e.getPropertyNames())) {
			Object v = e.getPropertyValue(name);
			m.put(name, v instanceof PointList p ? java.util.Arrays.toString(p.toIntArray()) : String.valueOf(v));
		}
		return m;
	}

	static Rectangle bounds(EditorFixture f, AbstractModelElement e) {
		return f.viewer.getFigureManager().getFigureByModelElement(e).getBounds();
	}
}
