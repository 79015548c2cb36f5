package com.miremex.graphicaleditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.components.palletecomposites.IGraphicsItem;
import com.miremex.components.palletecomposites.layout.LargeIconsLayout;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.graphicaleditor.helpers.EmbeddedHelper;
import com.miremex.graphicaleditor.kinds.Palette;
import com.miremex.graphicaleditor.tools.CreationTool;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.connectivity.Query;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.ui.PaletteLabels;
import com.miremex.views.palette.GEPaletteView;
import com.miremex.views.palette.model.ElementItem;
import com.miremex.views.palette.model.PalettePage;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.XMLMemento;
import org.junit.jupiter.api.Test;

/** The palette view shows its pages; search, compact mode, popup and page menus as the user drives them; an item the edition lacks is refused; an armed item becomes the editor's creation tool; the pages are kept in a memento. */
class PaletteViewTest {
	@Test
	void pagesHoldItemsAndAnArmedItemGivesItsCreationTool() throws Exception {
		WorkbenchStart start = new WorkbenchStart(Display.getDefault());
		try {
			assertFalse(start.palette.getPages().isEmpty());
			ElementItem<?> rectangle = null;
			for (PalettePage page : start.palette.getPages()) {
				for (IGraphicsItem item : page.getItems()) {
					if (item instanceof ElementItem<?> e && e.getElementClass() == Rectangle.class) {
						rectangle = e;
						start.palette.setActivePage(page);
						assertSame(page, start.palette.getActivePage());
					}
				}
			}
			start.palette.setActivatedItem(rectangle);
			assertSame(rectangle, start.palette.getActivatedItem());
			assertInstanceOf(CreationTool.class, start.palette.getActivatedItem().createTool());
		} finally {
			start.close();
			// its editor got no part control (the program exits there): its viewer, without figures, leaves the
			// registries and its model (without a file) the workspace
			ConnectionHelper.unregisterViewer(start.editor.getViewer());
			EmbeddedHelper.unregisterViewer(start.editor.getViewer());
			MiremexWorkspace.getWorkspace().removeModelElement(start.editor.getViewer().getContainerElement().getParent());
		}
	}

	@Test
	void anArmedItemBecomesTheToolOfTheEditorActivatedNextAndThePagesAreKept() throws Exception {
		try (EditorFixture f = new EditorFixture()) {
			GEPaletteView palette = new GEPaletteView();
			palette.init(f.viewSite(), null);
			palette.createPartControl(new Composite(new Shell(f.shell), SWT.NONE));
			// its popup shell opens (hidden) with it, long before an item is armed: then the window is active again
			f.flush();
			f.shell.forceActive();
			f.flush();
			ElementItem<?> rectangle = item(palette, Rectangle.class);
			// an item the edition does not have is refused with a message
			f.answerDialog("OK");
			palette.setSelectedItem(item(palette, Query.class));
			assertNull(palette.getSelectedItem());
			// the message took the window's focus: the window is active again (its activation has arrived) before an item is armed,
			// as a late focus loss would take the armed item's tool away
			boolean[] active = { false };
			f.shell.addListener(SWT.Activate, e -> active[0] = true);
			f.shell.forceActive();
			for (long end = System.currentTimeMillis() + 2000; !active[0] && System.currentTimeMillis() < end;) {
				f.flush();
				Thread.sleep(5);
			}
			palette.setActivatedItem(rectangle);
			// the user turns from the palette to the editor
			f.partListeners.forEach(l -> l.partDeactivated(palette));
			assertInstanceOf(CreationTool.class, f.toolManager.getActiveTool());
			f.drag(100, 100, 160, 140, 0);
			assertTrue(f.aoc.getChildren().stream().anyMatch(Rectangle.class::isInstance));

			XMLMemento state = XMLMemento.createWriteRoot("state");
			palette.saveState(state);
			GEPaletteView restored = new GEPaletteView();
			restored.init(f.viewSite(), state);
			assertEquals(palette.getPages().stream().map(PalettePage::getPageName).toList(), restored.getPages().stream().map(PalettePage::getPageName).toList());
			f.partListeners.forEach(l -> l.partClosed(palette));
			palette.dispose();
		}
	}

	@Test
	void searchCompactModePopupAndPageMenusShowWhatTheUserAsks() throws Exception {
		try (EditorFixture f = new EditorFixture()) {
			// the workbench gives the view a frame of its own beside the editor area
			Shell window = new Shell(f.shell);
			window.setLayout(new FillLayout());
			SashForm parts = new SashForm(window, SWT.HORIZONTAL);
			Composite frame = new Composite(parts, SWT.NONE), editorArea = new Composite(parts, SWT.NONE), view = new Composite(frame, SWT.NONE);
			frame.setLayout(new FillLayout());
			GEPaletteView palette = new GEPaletteView();
			palette.init(f.viewSite(), null);
			palette.createPartControl(view);
			f.partListeners.forEach(l -> l.partOpened(palette));
			window.setBounds(0, 0, 1000, 600);
			parts.setWeights(1, 3);
			window.open();
			f.flush();
			PalettePage first = palette.getActivePage();
			assertEquals(first.getItems().stream().map(IGraphicsItem::getName).toList(), shown(view));

			// a key typed in the page opens the search; all matches of all pages show at once (compact mode); Esc ends it
			Event key = new Event();
			key.character = 'r';
			all(page(view, first)).stream().filter(ScrolledComposite.class::isInstance).findFirst().orElseThrow().notifyListeners(SWT.KeyDown, key);
			Text search = (Text) all(view).stream().filter(Text.class::isInstance).findFirst().orElseThrow();
			search.setText("rect");
			f.flush();
			assertTrue(palette.isCompactMode());
			assertEquals(List.of("Rectangle", "Round Rectangle", "Rectangle Node", "Rectangle Wall"), shown(view));
			key.keyCode = SWT.ESC;
			search.notifyListeners(SWT.KeyDown, key);
			f.flush();
			assertFalse(palette.isCompactMode());
			assertSame(first, palette.getActivePage());
			assertEquals(first.getItems().stream().map(IGraphicsItem::getName).toList(), shown(view));
			// so does the view's search button, pressed and pressed again
			IAction searchButton = Arrays.stream(f.toolBar.getItems()).filter(ActionContributionItem.class::isInstance)
					.map(i -> ((ActionContributionItem) i).getAction()).filter(a -> PaletteLabels.searchToolTip.equals(a.getToolTipText())).findFirst().orElseThrow();
			searchButton.setChecked(true);
			searchButton.run();
			assertTrue(palette.isCompactMode() && search.isVisible());
			searchButton.setChecked(false);
			searchButton.run();
			assertSame(first, palette.getActivePage());

			// hovering a page tab opens the popup of all pages beside it; a click there opens that page
			Composite tabs = palette.getNavigationPane();
			tabs.getChildren()[0].notifyListeners(SWT.MouseHover, new Event());
			f.flush();
			Shell popup = palette.getPopupShell().getShell();
			assertTrue(popup.isVisible());
			assertTrue(popup.getLocation().x > tabs.toDisplay(0, 0).x - 10);
			Control[] popupPages = palette.getPopupShell().getShelCompositel().getChildren();
			assertEquals(palette.getPages().stream().map(PalettePage::getPageName).toList(), List.of(popupPages).stream().map(Control::getToolTipText).toList());
			Event left = new Event();
			left.button = 1;
			popupPages[1].notifyListeners(SWT.MouseDown, left);
			f.flush();
			assertFalse(popup.isVisible());
			PalettePage second = palette.getActivePage();
			assertEquals(popupPages[1].getToolTipText(), second.getPageName());
			// with the palette at the right of the window (compact state) the popup opens to the left of the tabs
			tabs.getChildren()[0].notifyListeners(SWT.MouseExit, new Event());
			frame.moveBelow(editorArea);
			parts.layout();
			f.flush();
			tabs.getChildren()[0].notifyListeners(SWT.MouseHover, new Event());
			f.flush();
			assertTrue(popup.getLocation().x < tabs.toDisplay(0, 0).x);

			// the page title's layout icon opens the layout menu: large icons put the items side by side
			Menu[] opened = new Menu[1];
			Listener menus = e -> opened[0] = e.widget instanceof Menu m ? m : opened[0];
			f.display.addFilter(SWT.Show, menus);
			Control title = page(view, second).getChildren()[0];
			Event icon = new Event();
			icon.x = title.getSize().x - 15;
			icon.y = 10;
			icon.button = 1;
			title.notifyListeners(SWT.MouseEnter, new Event());
			title.notifyListeners(SWT.MouseMove, icon);
			title.notifyListeners(SWT.MouseDown, icon);
			f.flush();
			select(opened[0], PaletteLabels.LARGE_ICONS);
			assertInstanceOf(LargeIconsLayout.class, second.getLayout());
			List<Control> items = all(page(view, second)).stream().filter(c -> c.getData() instanceof IGraphicsItem).toList();
			assertEquals(items.get(0).getLocation().y, items.get(1).getLocation().y);
			f.display.removeFilter(SWT.Show, menus);

			// the tabs' menu shows a hidden page (active at once) and hides it again
			Menu pagesMenu = tabs.getMenu();
			pagesMenu.notifyListeners(SWT.Show, new Event());
			select(pagesMenu, PaletteLabels.ACTION);
			assertEquals(PaletteLabels.ACTION, palette.getActivePage().getPageName());
			assertEquals(palette.getPages().size(), palette.getPopupShell().getShelCompositel().getChildren().length);
			assertEquals(palette.getActivePage().getItems().stream().map(IGraphicsItem::getName).toList(), shown(view));
			pagesMenu.notifyListeners(SWT.Show, new Event());
			select(pagesMenu, PaletteLabels.ACTION);
			assertFalse(palette.getPages().stream().anyMatch(p -> p.getPageName().equals(PaletteLabels.ACTION)));
			f.partListeners.forEach(l -> l.partClosed(palette));
			palette.dispose();
		}
	}

	@Test
	void picturePagesShowTheirTitlesAndItemsAndAnItemDraggedOntoTheCanvasDropsItsElement() throws Exception {
		try (EditorFixture f = new EditorFixture()) {
			GEPaletteView palette = new GEPaletteView();
			Composite view = show(f, palette);
			PalettePage pictures = page(palette, "Pictures"), objects = page(palette, "3D Objects");
			palette.setActivePage(pictures);
			f.flush();
			assertEquals(List.of("Square", "Circle"), shown(view));
			// the 3D objects' section starts folded: a click on its header unfolds it
			palette.setActivePage(objects);
			f.flush();
			assertEquals(List.of(), shown(view));
			Event left = new Event();
			left.button = 1;
			control(view, objects.getItems().get(0)).getParent().getParent().getChildren()[0].notifyListeners(SWT.MouseUp, left);
			f.flush();
			assertEquals(List.of("3D Object", "Fork Lift Truck"), shown(view));

			dragOntoCanvas(f, view, pictures.getItems().get(0), 100, 100);
			f.answerDialog("Yes"); // whether to scale the 3D object to the agent type
			dragOntoCanvas(f, view, objects.getItems().get(0), 300, 100);
			f.answerDialog("No");
			dragOntoCanvas(f, view, objects.getItems().get(1), 400, 100);
			assertEquals(100, f.aoc.getElementsInLevels(Rectangle.class).get(0).getWidth(), 1e-9);
			assertEquals(List.of(true, false), f.aoc.getElementsInLevels(Object3D.class).stream().map(Object3D::isAutoScale).toList());

			// the saved state tells the pages apart: the 3D objects hidden, the pictures stay
			Menu pagesMenu = palette.getNavigationPane().getMenu();
			pagesMenu.notifyListeners(SWT.Show, new Event());
			select(pagesMenu, "3D Objects");
			XMLMemento state = XMLMemento.createWriteRoot("state");
			palette.saveState(state);
			GEPaletteView restored = new GEPaletteView();
			restored.init(f.viewSite(), state);
			List<String> names = restored.getPages().stream().map(PalettePage::getPageName).toList();
			assertTrue(names.contains("Pictures") && !names.contains("3D Objects"), names::toString);
			f.partListeners.forEach(l -> l.partClosed(palette));
			palette.dispose();
		}
	}

	@Test
	void selectingAPartlyShownItemScrollsItIntoView() throws Exception {
		try (EditorFixture f = new EditorFixture()) {
			GEPaletteView palette = new GEPaletteView();
			Composite view = show(f, palette);
			PalettePage markup = page(palette, PaletteLabels.MARKUP);
			palette.setActivePage(markup);
			f.flush();
			// the page is longer than the view: the user scrolls till the last item shows in half, and clicks it
			Control last = control(view, markup.getItems().get(markup.getItems().size() - 1));
			ScrolledComposite scroller = (ScrolledComposite) all(page(view, markup)).stream().filter(ScrolledComposite.class::isInstance).findFirst().orElseThrow();
			int top = f.display.map(last.getParent(), scroller.getContent(), last.getLocation()).y;
			scroller.setOrigin(0, top + last.getSize().y / 2 - scroller.getClientArea().height);
			Event left = new Event();
			left.button = 1;
			last.notifyListeners(SWT.MouseDown, left);
			f.flush();
			assertSame(markup.getItems().get(markup.getItems().size() - 1), palette.getSelectedItem());
			org.eclipse.swt.graphics.Rectangle shown = f.display.map(scroller, null, scroller.getClientArea()), item = f.display.map(last.getParent(), null, last.getBounds());
			assertTrue(shown.contains(item.x, item.y) && item.y + item.height <= shown.y + shown.height, item + " in " + shown);
			f.partListeners.forEach(l -> l.partClosed(palette));
			palette.dispose();
		}
	}

	/** The view opened by the workbench in a frame of its own, in a window 250 by 600. */
	private static Composite show(EditorFixture f, GEPaletteView palette) throws Exception {
		Shell window = new Shell(f.shell);
		window.setLayout(new FillLayout());
		Composite frame = new Composite(window, SWT.NONE), view = new Composite(frame, SWT.NONE);
		frame.setLayout(new FillLayout());
		palette.init(f.viewSite(), null);
		palette.createPartControl(view);
		f.partListeners.forEach(l -> l.partOpened(palette));
		window.setBounds(0, 0, 250, 600);
		window.open();
		f.flush();
		return view;
	}

	/** The user drags the item from the view onto the canvas point: its drag source hands the canvas its data. */
	private static void dragOntoCanvas(EditorFixture f, Composite view, IGraphicsItem item, int x, int y) throws Exception {
		Constructor<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
		dndEvent.setAccessible(true);
		Event start = (Event) dndEvent.newInstance();
		start.doit = true;
		((DragSource) control(view, item).getData(DND.DRAG_SOURCE_KEY)).notifyListeners(DND.DragStart, start);
		assertTrue(start.doit);
		Palette.drop(f, ObjectTransfer.getInstance().getObject(), DND.DROP_COPY, x, y);
	}

	private static Control control(Composite view, IGraphicsItem item) {
		return all(view).stream().filter(c -> c.getData() == item).findFirst().orElseThrow();
	}

	private static PalettePage page(GEPaletteView palette, String name) {
		return palette.getPages().stream().filter(p -> p.getPageName().equals(name)).findFirst().orElseThrow();
	}

	/** The user picks the entry of that text in the open menu, which then closes. */
	private static void select(Menu menu, String text) {
		for (MenuItem item : menu.getItems()) {
			if (text.equals(item.getText())) {
				item.setSelection(!item.getSelection());
				item.notifyListeners(SWT.Selection, new Event());
			}
		}
		menu.setVisible(false);
		while (menu.getDisplay().readAndDispatch()) {
		}
	}

	/** The names of the items the user sees in the view: shown, in a page and category with room, within the view. */
	private static List<String> shown(Composite view) {
		org.eclipse.swt.graphics.Rectangle area = view.getDisplay().map(view.getParent(), null, view.getBounds());
		return all(view).stream().filter(c -> c.getData() instanceof IGraphicsItem && c.isVisible()
				&& area.intersects(c.getDisplay().map(c.getParent(), null, c.getBounds())) && hasRoom(c, view))
				.map(c -> ((IGraphicsItem) c.getData()).getName()).toList();
	}

	private static boolean hasRoom(Control c, Composite view) {
		return c == view || c.getSize().y > 0 && hasRoom(c.getParent(), view);
	}

	private static Composite page(Composite view, PalettePage page) {
		return (Composite) all(view).stream().filter(c -> c.getData() == page).findFirst().orElseThrow();
	}

	private static List<Control> all(Composite parent) {
		List<Control> all = new ArrayList<>();
		for (Control c : parent.getChildren()) {
			all.add(c);
			if (c instanceof Composite composite) {
				all.addAll(all(composite));
			}
		}
		return all;
	}

	private static ElementItem<?> item(GEPaletteView palette, Class<?> type) {
		return palette.getPages().stream().flatMap(p -> p.getItems().stream())
				.filter(i -> i instanceof ElementItem<?> e && e.getElementClass() == type).map(ElementItem.class::cast).findFirst().orElseThrow();
	}
}
