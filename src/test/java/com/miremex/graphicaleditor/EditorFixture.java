package com.miremex.graphicaleditor;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.ui.ElementCreator;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * What ActiveObjectClassEditor.createPartControl builds after the licence gate, on an agent type
 * of a new model: the viewer in a shell, its contents, the tool manager with the default tool and
 * the event dispatcher. Events go to the canvas as SWT events.
 */
public class EditorFixture implements AutoCloseable {
	public final Display display = Display.getDefault();
	public final Shell shell = new Shell(display);
	public final Model model = new Model("TestModel");
	public final ActiveObjectClass aoc;
	public final FigureCanvasViewer viewer;
	public ToolManager toolManager;
	public EditorEventDispatcher dispatcher;
	public String coordinates = "";

	public EditorFixture() {
		if (MireMexGraphicalEditorPlugin.getDefault() == null) {
			try {
				WorkbenchStart.startPlugin();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		MiremexWorkspace.getWorkspace().addModelElement(model);
		aoc = ElementCreator.createElement(ActiveObjectClass.class, model);
		model.addModelElement(aoc);
		viewer = new FigureCanvasViewer() {
			@Override
			public AbstractContainerElement getContainerElement() {
				return aoc;
			}

			@Override
			public ToolManager getToolManager() {
				return toolManager;
			}

			@Override
			public void setStatusMessage(String text, String statusId) {
				if ("com.miremex.actions.status.coordinates".equals(statusId)) {
					coordinates = text;
				}
			}
		};
		shell.setLayout(new FillLayout());
		shell.setSize(600, 400);
		try {
			viewer.createControl(shell);
		} catch (RuntimeException noWorkbench) {
			// its last step registers help with the workbench, which does not run here
		}
		viewer.createContents();
		toolManager = new ToolManager(viewer);
		toolManager.setDefaultTool();
		dispatcher = new EditorEventDispatcher(toolManager);
		viewer.getLightweightSystem().setEventDispatcher(dispatcher);
		viewer.getZoomManager().addZoomListener(dispatcher);
		// the editor's context menu: filled by the viewer (menuAboutToShow) when shown
		MenuManager menu = new MenuManager("#PopupMenu");
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(viewer);
		viewer.getFigureCanvas().setMenu(menu.createContextMenu(viewer.getFigureCanvas()));
		shell.open();
		flush();
		// the view starts at the extent's corner; from (0, 0) canvas points are model points (zoom 1)
		viewer.getFigureCanvas().scrollTo(0, 0);
		flush();
	}

	/** A new element of the class added where the editor adds it (presentation to the current level). */
	public <T extends AbstractModelElement> T add(Class<T> type) {
		T element = ElementCreator.createElement(type, aoc);
		ObjModelUtils.addToContainer(aoc, element);
		flush();
		return element;
	}

	public void flush() {
		while (display.readAndDispatch()) {
		}
	}

	public void mouse(int type, int x, int y, int button, int stateMask) {
		Event e = new Event();
		e.x = x;
		e.y = y;
		e.button = button;
		e.stateMask = stateMask;
		e.count = type == SWT.MouseDoubleClick ? 2 : 1;
		viewer.getFigureCanvas().notifyListeners(type, e);
		flush();
	}

	/** Press, moves in steps to (x2, y2), release: a drag with the left button. */
	public void drag(int x1, int y1, int x2, int y2, int stateMask) {
		mouse(SWT.MouseDown, x1, y1, 1, stateMask);
		for (int i = 1; i <= 4; i++) {
			mouse(SWT.MouseMove, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0, stateMask | SWT.BUTTON1);
		}
		mouse(SWT.MouseUp, x2, y2, 1, stateMask | SWT.BUTTON1);
	}

	public void click(int x, int y, int stateMask) {
		mouse(SWT.MouseDown, x, y, 1, stateMask);
		mouse(SWT.MouseUp, x, y, 1, stateMask | SWT.BUTTON1);
	}

	public void key(int type, int keyCode, char character, int stateMask) {
		Event e = new Event();
		e.keyCode = keyCode;
		e.character = character;
		e.stateMask = stateMask;
		viewer.getFigureCanvas().notifyListeners(type, e);
		flush();
	}

	@Override
	public void close() {
		toolManager.deactivate();
		shell.dispose();
		MiremexWorkspace.getWorkspace().removeModelElement(model);
		MiremexWorkspace.getCommandStack().flush();
	}
}
