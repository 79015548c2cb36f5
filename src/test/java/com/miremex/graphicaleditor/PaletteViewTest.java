package com.miremex.graphicaleditor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.components.palletecomposites.IGraphicsItem;
import com.miremex.graphicaleditor.tools.CreationTool;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.views.palette.model.ElementItem;
import com.miremex.views.palette.model.PalettePage;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

/** P1, P2: the palette view shows its pages; an armed element item gives the creation tool of its element. */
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
		}
	}
}
