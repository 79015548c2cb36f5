/*
 * Builds a working graphical editor in a test JVM that has no running workbench. It starts the
 * plugin once and puts a minimal workbench object in the workbench's static instance. Workbench
 * interfaces are answered by dynamic proxies, and the editor's control-building steps are repeated
 * in their order. Tests then drive the editor with synthetic SWT mouse and key events, read
 * context-menu actions, queue dialog answers and print the canvas. Every helper flushes the
 * display queue so effects show before the next assertion. Use the fixture in try-with-resources:
 * close disposes the widgets, removes the model from the shared workspace and clears the shared
 * command stack.
 */
package com.miremex.graphicaleditor;

import com.miremex.actions.GraphicalEditorContributor;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.support.ElementContainerEditorInput;
import com.miremex.ui.ElementCreator;
import com.miremex.views.IModelElementsView;
import com.miremex.views.ISelectModelElementListener;

import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.action.SubMenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.Workbench;

/**
 * The editor as the program has it once its licence gate has passed: an ActiveObjectClassEditor on an
 * agent type of a new model, opened with init, then what createPartControl builds after the gate (the
 * viewer in a shell, the level panel, contents, tool manager with the default tool, event dispatcher,
 * context menu), and the workbench's part: the active window's page holds the editor, and the
 * editor's contributor has its menus, tool bar and status line (as WorkbenchStart gives them). Events
 * go to the canvas as SWT events.
 */
public class EditorFixture implements AutoCloseable {
	/**
	 * Display.getDefault is the same display for every fixture in the JVM, so all tests share one
	 * UI thread.
	 */
	public final Display display = Display.getDefault();
	public final Shell shell = new Shell(display);
	public final Model model = new Model("TestModel");
	/**
	 * Assigned in the constructor, after the model has been added to the workspace.
	 */
	public final ActiveObjectClass aoc;
	public final ActiveObjectClassEditor editor = new ActiveObjectClassEditor();
	/**
	 * Read from the editor when the fields are set up, before init; createControl later builds
	 * this same viewer.
	 */
	public final FigureCanvasViewer viewer = editor.getViewer();
	public final LevelControl levelControl = new LevelControl();
	public final GraphicalEditorContributor contributor = new GraphicalEditorContributor();
	public final MenuManager menuBar = new MenuManager(), editMenu = new MenuManager("&Edit", "AL.Edit");
	public final ToolBarManager toolBar = new ToolBarManager(SWT.FLAT);
	public final StatusLineManager statusLine = new StatusLineManager();
	public final Map<String, IAction> globalActions = new HashMap<>();
	/** What listens to the elements the user picks in the model tree view (the editor). */
	public final List<ISelectModelElementListener> modelTree = new ArrayList<>();
	/** The page's perspective (the debug one offers watches). */
	public String perspective = "com.miremex.perspectives.ModelPerspective";
	/** The containers of the editors the page was asked to open (the page answers with this editor). */
	public final List<AbstractContainerElement> opened = new ArrayList<>();
	public ToolManager toolManager;
	public EditorEventDispatcher dispatcher;
	/** The page's part listeners (the contributor's, a view's). */
	public final List<IPartListener> partListeners = new ArrayList<>();
	/**
	 * Handed out for getMenuManager; it wraps menuBar, so contributions reach the bar's menus.
	 */
	private final SubMenuManager barsMenu = new SubMenuManager(menuBar);
	/**
	 * These proxies read the bars, page and window fields only when a method is called, so the
	 * order in which they are created does not matter.
	 */
	private final IActionBars bars = workbenchObject(IActionBars.class);
	private final IWorkbenchPage page = workbenchObject(IWorkbenchPage.class);
	private final IWorkbenchWindow window = workbenchObject(IWorkbenchWindow.class);

	public EditorFixture() {
		try {
			// getDefault is non-null after the first fixture, so the plugin starts only once per
			// JVM.
			if (MireMexGraphicalEditorPlugin.getDefault() == null) {
				WorkbenchStart.startPlugin();
			}
			installWorkbench();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		MiremexWorkspace.getWorkspace().addModelElement(model);
		aoc = ElementCreator.createElement(ActiveObjectClass.class, model);
		model.addModelElement(aoc);
		menuBar.add(editMenu);
		menuBar.add(new MenuManager("&View", "AL.View"));
		statusLine.add(new GroupMarker("Status Line Views"));
		// The tool bar needs a control before it can update. The child shell is never made
		// visible, so answerDialog skips it, and it is disposed with the fixture's shell.
		toolBar.createControl(new Shell(shell)); // the window's tool bar (not shown)
		// The contributor gets the bars first: its global action handlers land in globalActions
		// and in the Edit menu before the editor is opened.
		contributor.init(bars, page);
		editor.init(workbenchObject(IEditorSite.class), new ElementContainerEditorInput(aoc, null));

		shell.setLayout(new FillLayout());
		shell.setSize(600, 400);
		try {
			viewer.createControl(shell);
		} catch (RuntimeException noWorkbench) {
			// its last step registers help with the workbench, which does not run here
		}
		levelControl.createControl(editor, viewer.getFigureCanvas(), aoc);
		// Keeps the level panel positioned while the viewport scrolls in either direction.
		PropertyChangeListener l = event -> levelControl.updateLocation();
		viewer.getFigureCanvas().getViewport().getHorizontalRangeModel().addPropertyChangeListener(l);
		viewer.getFigureCanvas().getViewport().getVerticalRangeModel().addPropertyChangeListener(l);
		viewer.createContents();
		toolManager = new ToolManager(viewer);
		set(editor, "toolManager", toolManager);
		toolManager.setDefaultTool();
		dispatcher = new EditorEventDispatcher(toolManager);
		viewer.getLightweightSystem().setEventDispatcher(dispatcher);
		viewer.getZoomManager().addZoomListener(dispatcher);
		// Private editor methods are found by name and argument count and called by reflection.
		call(editor, "createPopupMenu");
		call(editor, "setModelViewListening", true, "com.miremex.views.modeltree.ModelTreeView");
		shell.open();
		// Flushes so that opening and layout events are handled before the editor is activated.
		flush();
		// the workbench activates the opened editor: its contributor follows it
		contributor.setActiveEditor(editor);
		// Part listeners are the ones registered through the page proxy's addPartListener while
		// the contributor and editor were set up.
		partListeners.forEach(p -> p.partActivated(editor));
		// the view starts at the extent's corner; from (0, 0) canvas points are model points (zoom 1)
		viewer.getFigureCanvas().scrollTo(0, 0);
		flush();
	}

	/** A new element of the class added where the editor adds it (presentation to the current level). */
	public <T extends AbstractModelElement> T add(Class<T> type) {
		// Created in the agent type and added to its container; the flush lets the editor show the
		// new element before it is returned.
		T element = ElementCreator.createElement(type, aoc);
		ObjModelUtils.addToContainer(aoc, element);
		flush();
		return element;
	}

	public void flush() {
		// readAndDispatch returns false once the queue is empty, so this handles every pending
		// event and then stops without sleeping.
		while (display.readAndDispatch()) {
		}
	}

	public void mouse(int type, int x, int y, int button, int stateMask) {
		Event e = new Event();
		e.x = x;
		e.y = y;
		e.button = button;
		e.stateMask = stateMask;
		// A count of 2 marks a double click; every other type counts as 1.
		e.count = type == SWT.MouseDoubleClick ? 2 : 1;
		viewer.getFigureCanvas().notifyListeners(type, e);
		flush();
	}

	/** Press, moves in steps to (x2, y2), release: a drag with the left button. */
	public void drag(int x1, int y1, int x2, int y2, int stateMask) {
		mouse(SWT.MouseDown, x1, y1, 1, stateMask);
		// Four moves at quarter steps, with integer division. For example, from (0, 0) to (100,
		// 40) the moves land at (25, 10), (50, 20), (75, 30) and (100, 40). The moves and the
		// release carry BUTTON1 because the button is held down.
		for (int i = 1; i <= 4; i++) {
			mouse(SWT.MouseMove, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0, stateMask | SWT.BUTTON1);
		}
		mouse(SWT.MouseUp, x2, y2, 1, stateMask | SWT.BUTTON1);
	}

	public void click(int x, int y, int stateMask) {
		mouse(SWT.MouseDown, x, y, 1, stateMask);
		// The release carries BUTTON1 in its state mask because the button was down when the
		// release happened.
		mouse(SWT.MouseUp, x, y, 1, stateMask | SWT.BUTTON1);
	}

	/** The canvas's pixels as it paints them (from the layers' cache). */
	public ImageData print() {
		org.eclipse.swt.graphics.Point size = viewer.getFigureCanvas().getSize();
		// The image is sized to the canvas and disposed once its data is read, so callers get only
		// the ImageData to keep.
		Image image = new Image(display, size.x, size.y);
		GC gc = new GC(image);
		viewer.getFigureCanvas().print(gc);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		return data;
	}

	public void key(int type, int keyCode, char character, int stateMask) {
		Event e = new Event();
		e.keyCode = keyCode;
		e.character = character;
		e.stateMask = stateMask;
		viewer.getFigureCanvas().notifyListeners(type, e);
		flush();
	}

	/** A site in the window's page for a view (the palette). */
	public IViewSite viewSite() {
		return workbenchObject(IViewSite.class);
	}

	/** A right click at the canvas point, then its context menu shows: the actions it offers, submenus' too. */
	public List<IAction> contextMenu(int x, int y) {
		// Button 3 press and release; BUTTON3 is in the release's state mask because the button is
		// held.
		mouse(SWT.MouseDown, x, y, 3, 0);
		mouse(SWT.MouseUp, x, y, 3, SWT.BUTTON3);
		return contextMenu();
	}

	/** The context menu shows (as the menu key opens it): the actions it offers for the selection. */
	public List<IAction> contextMenu() {
		Menu menu = viewer.getFigureCanvas().getMenu();
		// The Show event makes the menu manager fill the menu for the current selection. Hide
		// follows, so the next call fills it again.
		menu.notifyListeners(SWT.Show, new Event());
		flush();
		List<IAction> actions = new ArrayList<>();
		// The menu's manager is stored under MANAGER_KEY. collect walks submenus recursively and
		// keeps only action items, skipping separators and markers.
		collect((IMenuManager) menu.getData(MenuManager.MANAGER_KEY), actions);
		menu.notifyListeners(SWT.Hide, new Event());
		return actions;
	}

	private static void collect(IMenuManager manager, List<IAction> actions) {
		for (IContributionItem item : manager.getItems()) {
			if (item instanceof ActionContributionItem a) {
				actions.add(a.getAction());
			} else if (item instanceof IMenuManager m) {
				collect(m, actions);
			}
		}
	}

	/** The user presses the buttons of these texts, in order, in the next dialog that opens (a modal one blocks the caller till then). */
	public void answerDialog(String... buttons) {
		// Polls every 50 ms on the UI thread. The timer also runs inside a modal dialog's event
		// loop, so it can press buttons while the caller is blocked. It takes the first visible
		// shell other than the fixture's whose widgets include a button with the first text, and
		// presses the remaining texts in that same shell. If no such shell is found, it schedules
		// itself again.
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				for (Shell s : display.getShells()) {
					if (s != shell && s.isVisible() && press(s, buttons[0])) {
						for (int i = 1; i < buttons.length; i++)
							press(s, buttons[i]);
						return;
					}
				}
				display.timerExec(50, this);
			}
		});
	}

	private static boolean press(Composite parent, String text) {
		for (Control control : parent.getChildren()) {
			// Mnemonic ampersands are removed, so "&OK" matches "OK". Child composites are
			// searched depth first, and the first matching button wins.
			if (control instanceof Button b && text.equals(b.getText().replace("&", ""))) {
				b.notifyListeners(SWT.Selection, new Event());
				return true;
			} else if (control instanceof Composite c && press(c, text)) {
				return true;
			}
		}
		return false;
	}

	/** The one action of the class among these. */
	public static <T> T action(List<IAction> actions, Class<T> type) {
		// reduce throws on a second match, so there must be exactly one. When there is none, the
		// error lists every action offered.
		return actions.stream().filter(type::isInstance).map(type::cast).reduce((a, b) -> {
			throw new IllegalStateException("two " + type.getSimpleName());
		}).orElseThrow(() -> new IllegalStateException("no " + type.getSimpleName() + " in " + actions));
	}

	@Override
	public void close() {
		// The contributor, editor and shell go first. Then the model leaves the shared workspace
		// and the shared command stack is flushed, so the next test starts with no undo history.
		contributor.dispose();
		editor.dispose();
		shell.dispose();
		MiremexWorkspace.getWorkspace().removeModelElement(model);
		MiremexWorkspace.getCommandStack().flush();
	}

	/**
	 * PlatformUI.getWorkbench() answers a workbench object that holds the display (as WorkbenchStart
	 * installs it) and whose active window is this fixture's: getActiveWorkbenchWindow answers it
	 * once initialised, while a presentation engine is in its context.
	 */
	private void installWorkbench() throws Exception {
		// The workbench's static instance field is read by reflection. If it is null, an instance
		// is allocated without running any constructor, so only the fields set below hold values.
		// Later fixtures reuse that object and set its fields again.
		Field instance = Workbench.class.getDeclaredField("instance");
		instance.setAccessible(true);
		if (instance.get(null) == null) {
			Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
			theUnsafe.setAccessible(true);
			instance.set(null, ((sun.misc.Unsafe) theUnsafe.get(null)).allocateInstance(Workbench.class));
		}
		Workbench workbench = (Workbench) instance.get(null);
		set(workbench, "display", display);
		set(workbench, "initializationDone", true);
		set(workbench, "e4Context", Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IEclipseContext.class},
				(p, m, a) -> "get".equals(m.getName()) ? workbench : null));
		set(workbench, "windowWhileInit", window);
	}

	/** The window, page, editor site or action bars: answers the methods the editor's code uses, refuses others. */
	private <T> T workbenchObject(Class<T> type, Class<?>... more) {
		// Each call makes a new proxy, and extra interfaces can be added. Methods are matched by
		// name only, so same-named methods of different interfaces get the same answer; only getId
		// looks at the type.
		List<Class<?>> types = new ArrayList<>(List.of(more));
		types.add(0, type);
		return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), types.toArray(new Class<?>[0]), (proxy, m, a) -> switch (m.getName()) {
			case "getShell" -> shell;
			case "getPage", "getActivePage" -> page;
			case "getWorkbenchWindow" -> window;
			case "getActionBars" -> bars;
			// Records which container was asked for and always answers with this fixture's editor.
			case "openEditor" -> { opened.add(((ElementContainerEditorInput) a[0]).getContainerElement()); yield editor; }
			case "getActiveEditor", "getActivePart", "getPart" -> editor;
			case "getPartService" -> workbenchObject(IPartService.class);
			case "getMenuManager" -> barsMenu;
			case "getToolBarManager" -> toolBar;
			case "getStatusLineManager" -> statusLine;
			// Also adds the action to the Edit menu. The earlier handler returned by put is
			// ignored, because the real method returns void.
			case "setGlobalActionHandler" -> { editMenu.add((IAction) a[1]); yield globalActions.put((String) a[0], (IAction) a[1]); }
			case "getGlobalActionHandler" -> globalActions.get(a[0]);
			// Only IPartListener arguments are kept, so the constructor can send them
			// partActivated.
			case "addPartListener" -> { if (a[0] instanceof IPartListener p) partListeners.add(p); yield null; }
			case "updateActionBars" -> { toolBar.update(true); yield null; }
			case "removePartListener", "addSelectionListener", "removeSelectionListener",
					"setSelectionProvider", "registerContextMenu" -> null;
			case "findView" -> "com.miremex.views.modeltree.ModelTreeView".equals(a[0]) ? workbenchObject(IViewPart.class, IModelElementsView.class) : null;
			case "addSelectModelElementListener" -> { modelTree.add((ISelectModelElementListener) a[0]); yield null; }
			case "removeSelectModelElementListener" -> { modelTree.remove(a[0]); yield null; }
			case "isPartVisible" -> true;
			case "getPerspective" -> workbenchObject(IPerspectiveDescriptor.class);
			case "getId" -> type == IPerspectiveDescriptor.class ? perspective : ActiveObjectClassEditor.class.getCanonicalName();
			// Identity-based hashCode, equals and toString let the proxies sit in listener lists
			// and maps.
			case "hashCode" -> System.identityHashCode(proxy);
			case "equals" -> proxy == a[0];
			case "toString" -> type.getSimpleName();
			// Any other method fails with the interface and method name, so a new workbench call
			// made by the editor shows up at once.
			default -> throw new UnsupportedOperationException(type.getSimpleName() + "." + m.getName());
		}));
	}

	private static void set(Object target, String name, Object value) {
		try {
			// getDeclaredField looks only at the runtime class itself; a field declared in a
			// superclass is not found and ends in IllegalStateException.
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void call(Object target, String name, Object... args) {
		try {
			// Takes the first declared method with that name and argument count. The runtime
			// class's own methods are searched, not inherited ones.
			Method method = java.util.Arrays.stream(target.getClass().getDeclaredMethods())
					.filter(x -> x.getName().equals(name) && x.getParameterCount() == args.length).findFirst().orElseThrow();
			method.setAccessible(true);
			method.invoke(target, args);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
