/*
 * Builds palette composites in a plain SWT shell from one page of three items in two categories. A
 * minimal view records what the composites report as selected and activated. The test checks the
 * built structure, search filtering, selection on press and arming on release, and that folding is
 * stored on the page rather than on the builder. An item's widget is found by its data in the
 * category composite's last child, which is the item area.
 */
package com.miremex.components.palletecomposites;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.miremex.components.palletecomposites.layout.ListLayout;

class GraphicsCompositeBuilderTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh shell, and close
	 * disposes it afterwards.
	 */
	private final Shell shell = new Shell(Display.getDefault());

	/**
	 * A palette item that can only be copied by drag; its drag data is a one-element list holding
	 * its name.
	 */
	private static class Item extends GraphicsItem {
		Item(String name) {
			super(name);
		}

		@Override
		public int getDragOperations() {
			return DND.DROP_COPY;
		}

		@Override
		public Object createDragData(IGraphicsPage page) {
			return List.of(getName());
		}
	}

	/**
	 * Records what the composites report. Selecting an item clears the activated one, so the later
	 * release shows up as a fresh activation and not as a value left from before.
	 */
	private static class View implements IGraphicsView {
		IGraphicsItem selected, activated;
		IGraphicsPage page;

		public IGraphicsItem getSelectedItem() {
			return selected;
		}

		public IGraphicsItem getActivatedItem() {
			return activated;
		}

		public IGraphicsPage getActivePage() {
			return page;
		}

		public void setSelectedItem(IGraphicsItem item) {
			selected = item;
			activated = null;
		}

		public void setActivatedItem(IGraphicsItem item) {
			activated = item;
		}
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	@Test
	void buildsCategoriesSearchesFoldsAndArmsItems() {
		GraphicsPage page = new GraphicsPage();
		Item state = new Item("State"), transition = new Item("Transition"), road = new Item("Road");
		page.addItem(state, "_General");
		page.addItem(transition, "_General");
		page.addItem(road, "Road Traffic");
		View view = new View();
		GraphicsCompositeBuilder builder = new GraphicsCompositeBuilder(shell, SWT.NONE);
		builder.addItemsComposite();
		// With an empty array every category is built. The rebuild below passes "_General" in this
		// array and gets back only the other category, so names listed here are left out.
		builder.addCategoriesComposites(page, new ListLayout(), view, false, new String[0]);
		List<GraphicsCategory> categories = builder.getGraphicsCategories();
		assertEquals(2, categories.size());
		// "_General" has no header: its composite holds only the item area
		assertEquals(1, categories.get(0).getComposite().getChildren().length);
		// "Road Traffic" has two children: its header and its item area.
		assertEquals(2, categories.get(1).getComposite().getChildren().length);

		// search: only matching items stay, a category without any is hidden
		assertTrue(categories.get(0).search("tra"));
		assertFalse(categories.get(1).search("tra"));
		Control stateControl = control(categories.get(0), state);
		assertFalse(stateControl.getVisible());
		assertTrue(control(categories.get(0), transition).getVisible());
		assertFalse(categories.get(1).getComposite().getVisible());
		// closeSearch must be called on every category to make all items visible again.
		categories.forEach(GraphicsCategory::closeSearch);
		assertTrue(stateControl.getVisible());

		// a press selects the item, a release on it arms it
		stateControl.setSize(100, 20);
		stateControl.notifyListeners(SWT.MouseDown, mouse(1, 5, 5));
		assertSame(state, view.selected);
		stateControl.notifyListeners(SWT.MouseUp, mouse(1, 5, 5));
		assertSame(state, view.activated);

		// folding is kept by the page: a rebuilt page starts folded
		GraphicsCompositeBuilder.collapseSections(page);
		GraphicsCompositeBuilder again = new GraphicsCompositeBuilder(shell, SWT.NONE);
		again.addItemsComposite();
		again.addCategoriesComposites(page, new ListLayout(), view, false, new String[] { "_General" });
		assertEquals(1, again.getGraphicsCategories().size());
		assertTrue(again.getGraphicsCategories().get(0).isCollapsed());
		// Unfolding through the category writes the state back to the page.
		again.getGraphicsCategories().get(0).setCollapsed(false);
		assertFalse(page.isCollapsed("Road Traffic"));
	}

	/**
	 * Looks only in the last child of the category composite, the item area, and matches by
	 * identity on the control's data. If the item is not there, it fails with the item's name.
	 */
	private static Control control(GraphicsCategory category, IGraphicsItem item) {
		Composite itemsArea = (Composite) category.getComposite().getChildren()[category.getComposite().getChildren().length - 1];
		for (Control c : itemsArea.getChildren()) {
			if (c.getData() == item) {
				return c;
			}
		}
		throw new AssertionError(item.getName());
	}

	/**
	 * Only the button and the position are set; every other event field stays zero, so no modifier
	 * keys are held.
	 */
	private static Event mouse(int button, int x, int y) {
		Event e = new Event();
		e.button = button;
		e.x = x;
		e.y = y;
		return e;
	}
}
