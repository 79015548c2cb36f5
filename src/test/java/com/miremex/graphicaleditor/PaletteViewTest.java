package com.miremex.graphicaleditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.components.palletecomposites.IGraphicsItem;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.graphicaleditor.helpers.EmbeddedHelper;
import com.miremex.graphicaleditor.tools.CreationTool;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.connectivity.Query;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.views.palette.GEPaletteView;
import com.miremex.views.palette.model.ElementItem;
import com.miremex.views.palette.model.PalettePage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.XMLMemento;
import org.junit.jupiter.api.Test;

/** P1, P2: the palette view shows its pages; an item the edition lacks is refused; an armed item becomes the editor's creation tool; the pages are kept in a memento. */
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

	private static ElementItem<?> item(GEPaletteView palette, Class<?> type) {
		return palette.getPages().stream().flatMap(p -> p.getItems().stream())
				.filter(i -> i instanceof ElementItem<?> e && e.getElementClass() == type).map(ElementItem.class::cast).findFirst().orElseThrow();
	}
}
