/*
 * Puts up a desktop window around the graphical editor with no running workbench. The constructor
 * installs a workbench object that holds only the display, starts the editor plug-in, creates and
 * saves a model with one agent type, builds the shell and the palette view, and initialises the
 * contributor and the editor. main then creates the editor's control and runs the event loop.
 * Every site, page and action bars object is a dynamic proxy whose handler routes calls by method
 * name to the menu, tool bar and status line managers held in fields.
 */
package com.miremex.graphicaleditor;

import com.miremex.actions.GraphicalEditorContributor;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.support.ElementContainerEditorInput;
import com.miremex.serialization.BasicOMSerializerImpl;
import com.miremex.ui.ElementCreator;
import com.miremex.util.IdGenerator;
import com.miremex.views.palette.GEPaletteView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.action.SubMenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.internal.Workbench;
import org.osgi.framework.BundleContext;

/**
 * The start: does the Eclipse workbench's part, which is not run here. It starts the plug-in, opens
 * a window with the workbench's menus, tool bar and status line, a model with an agent type, the
 * palette view beside the editor area, gives the editor's contributor its action bars and opens the
 * editor on the agent type through its own init and createPartControl, whose licence gate meets the
 * user. The sites, the page and the action bars are the smallest forms that answer what these calls
 * ask of them.
 */
public class WorkbenchStart {
	final Shell shell;
	/**
	 * editMenu also receives every global action handler that is set through the action bars.
	 */
	final MenuManager menuBar = new MenuManager(), editMenu = new MenuManager("&Edit", "AL.Edit");
	final ToolBarManager toolBar = new ToolBarManager(SWT.FLAT);
	final StatusLineManager statusLine = new StatusLineManager();
	final GEPaletteView palette;
	final ActiveObjectClassEditor editor;
	final Composite editorArea;
	private final GraphicalEditorContributor contributor;
	/**
	 * Holds whatever addPartListener received; partListeners() keeps only the IPartListener ones.
	 */
	private final List<Object> partListeners = new ArrayList<>();
	/**
	 * The proxy handler reads page, actionBars and barsMenu when it is called, not when it is
	 * made, so proxies created before later fields are initialised still work once the constructor
	 * calls them.
	 */
	private final IWorkbenchPage page = workbenchObject(IWorkbenchPage.class);
	private final IActionBars actionBars = workbenchObject(IActionBars.class);
	/**
	 * The action bars hand out this sub-manager of the menu bar, which the constructor makes
	 * visible so that its items show.
	 */
	private final SubMenuManager barsMenu = new SubMenuManager(menuBar);

	public WorkbenchStart(Display display) throws Exception {
		// Comes first because the palette's init and createPartControl reach the workbench for its
		// display.
		installWorkbenchDisplay(display);
		startPlugin();
		Model model = new Model("Model");
		model.setId(IdGenerator.getId());
		// A new temp directory per run keeps the model file unique.
		model.setFileName(Files.createTempDirectory("MireMex").resolve("Model.mmx").toString()); // a model lives in its file
		MiremexWorkspace.getWorkspace().addModelElement(model);
		ActiveObjectClass main = ElementCreator.createElementWithFlag(ActiveObjectClass.class, model, true);
		main.setName("Main");
		// The model is saved before the editor opens, so its file exists on disk.
		new BasicOMSerializerImpl().save(model, new File(model.getFileName()));

		shell = new Shell(display);
		shell.setText("MireMex - " + model.getName());
		shell.setLayout(new GridLayout());
		menuBar.add(editMenu);
		menuBar.add(new MenuManager("&View", "AL.View"));
		shell.setMenuBar(menuBar.createMenuBar((Decorations) shell));
		barsMenu.setVisible(true);
		toolBar.createControl(shell);
		SashForm parts = new SashForm(shell, SWT.HORIZONTAL);
		parts.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The status line gets a group of this name for contributions to be placed in, before its
		// control is made.
		statusLine.add(new GroupMarker("Status Line Views"));
		statusLine.createControl(shell).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		palette = new GEPaletteView();
		palette.init(workbenchObject(IViewSite.class), null);
		// the workbench gives the view a frame of its own, which the palette measures to place its popup
		Composite frame = new Composite(parts, SWT.NONE);
		frame.setLayout(new FillLayout());
		palette.createPartControl(new Composite(frame, SWT.NONE));
		// Part listeners that the palette registered during init hear that it opened only now,
		// after its control exists.
		partListeners().forEach(l -> l.partOpened(palette));
		editorArea = new Composite(parts, SWT.NONE);
		// The palette takes a quarter of the width and the editor three quarters.
		parts.setWeights(1, 3);

		contributor = new GraphicalEditorContributor();
		contributor.init(actionBars, page);
		editor = new ActiveObjectClassEditor();
		// Only init runs here; createPartControl, where the licence gate shows, is called from
		// main so that its failure can be caught there.
		editor.init(workbenchObject(IEditorSite.class), new ElementContainerEditorInput(main, null));
		shell.setSize(1100, 720);
		shell.open();
	}

	/** As the workbench closes its window: the palette view hears that it is closed, then it and the contributor go. */
	void close() {
		// Listeners hear partClosed before the palette is disposed, the reverse of opening.
		partListeners().forEach(l -> l.partClosed(palette));
		palette.dispose();
		contributor.dispose();
		shell.dispose();
	}

	private List<IPartListener> partListeners() {
		// Returns a new snapshot on each call, so a listener that removes itself while being
		// notified does not disturb the loop.
		return partListeners.stream().filter(IPartListener.class::isInstance).map(IPartListener.class::cast).toList();
	}

	/** As the plug-in's activator is made and started; no OSGi framework runs, so it has no bundle. */
	public static void startPlugin() throws Exception {
		// Every BundleContext method called on the proxy answers null.
		new MireMexGraphicalEditorPlugin().start((BundleContext) Proxy.newProxyInstance(
				WorkbenchStart.class.getClassLoader(), new Class<?>[] {BundleContext.class}, (p, m, a) -> null));
	}

	/**
	 * PlatformUI.getWorkbench() answers a workbench object that holds only the display (the palette
	 * view registers its help through it); made without its constructor, as nothing else of it runs.
	 */
	private static void installWorkbenchDisplay(Display display) throws Exception {
		Field instance = Workbench.class.getDeclaredField("instance"), field = Workbench.class.getDeclaredField("display");
		instance.setAccessible(true);
		field.setAccessible(true);
		// Acts only when no workbench is installed yet; a later call leaves the existing one.
		if (instance.get(null) == null) {
			Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
			theUnsafe.setAccessible(true);
			// allocateInstance runs no constructor, so only the display field is set and every
			// other field keeps its default.
			Object workbench = ((sun.misc.Unsafe) theUnsafe.get(null)).allocateInstance(Workbench.class);
			field.set(workbench, display);
			instance.set(null, workbench);
		}
	}

	/** The site, page or action bars: answers the methods the start's calls use, refuses others. */
	private <T> T workbenchObject(Class<T> type) {
		// One handler serves every type and matches methods by name alone, whichever of the three
		// interfaces asks.
		return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type}, (proxy, m, a) -> switch (m.getName()) {
			case "getPage" -> page;
			case "getMenuManager" -> barsMenu;
			case "getToolBarManager" -> toolBar;
			case "getStatusLineManager" -> statusLine;
			case "getActionBars" -> actionBars; // the palette view's search button goes on the window's tool bar
			case "addPartListener" -> { partListeners.add(a[0]); yield null; }
			case "removePartListener" -> { partListeners.remove(a[0]); yield null; }
			// the workbench's Edit menu runs the editor's global actions (ids cut, copy, paste, ...)
			case "setGlobalActionHandler" -> { editMenu.add((IAction) a[1]); yield null; }
			// Refreshes all three managers so that newly added actions show.
			case "updateActionBars" -> { menuBar.updateAll(true); toolBar.update(true); statusLine.update(true); yield null; }
			// nothing selects before the editor is open: there is no selection to pass on
			case "addSelectionListener", "setSelectionProvider" -> null;
			// Any other call fails with the type and method in the message, as in IViewSite.getId.
			default -> throw new UnsupportedOperationException(type.getSimpleName() + "." + m.getName());
		}));
	}

	public static void main(String[] args) throws Exception {
		Display display = new Display();
		WorkbenchStart start = new WorkbenchStart(display);
		try {
			// Creating the control is where the licence gate runs; an IllegalStateException from
			// it means the editor did not open.
			start.editor.createPartControl(start.editorArea);
			while (!start.shell.isDisposed()) {
				// The usual SWT loop: dispatch events until the shell is disposed, sleeping while
				// idle.
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (IllegalStateException exit) {
			System.out.println("No licence: the editor did not open (" + exit.getCause() + ").");
			start.close();
		}
		display.dispose();
		// the editor's status thread does not end by itself; the gate's Exit ends the program
		System.exit(0);
	}
}
