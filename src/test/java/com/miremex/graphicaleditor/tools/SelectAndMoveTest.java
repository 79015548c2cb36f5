package com.miremex.graphicaleditor.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.actions.GEStatusLineContributionItem;
import com.miremex.graphicaleditor.EditorFixture;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** E2 select, E3 move/clone/nudge, E7 snap, E8 undo/redo, E9 status line: driven by SWT events on the canvas. */
class SelectAndMoveTest {
	private static Rectangle rectangle(EditorFixture f, int x, int y) {
		Rectangle r = f.add(Rectangle.class);
		r.setX(x);
		r.setY(y);
		r.setWidth(60);
		r.setHeight(40);
		f.flush();
		return r;
	}

	@Test
	void clickSelectsDragMovesAndUndoRestores() throws InterruptedException {
		try (EditorFixture f = new EditorFixture()) {
			Rectangle r = rectangle(f, 100, 100);
			f.click(130, 120, 0);
			assertEquals(List.of(r), List.copyOf(f.viewer.getSelectedElements()));
			f.mouse(SWT.MouseDown, 130, 120, 1, 0);
			f.mouse(SWT.MouseMove, 160, 140, 0, SWT.BUTTON1);
			f.mouse(SWT.MouseMove, 170, 145, 0, SWT.BUTTON1);
			// the editor's status thread puts the coordinates into the contributor's status line item
			GEStatusLineContributionItem item = (GEStatusLineContributionItem) f.statusLine.find("com.miremex.actions.status.coordinates");
			item.fill(new Shell(f.shell));
			for (int i = 0; i < 200 && !item.getLabel().getText().startsWith("X="); i++) {
				Thread.sleep(5);
				f.flush();
			}
			assertTrue(item.getLabel().getText().startsWith("X="), item.getLabel().getText());
			f.mouse(SWT.MouseMove, 180, 150, 0, SWT.BUTTON1);
			f.mouse(SWT.MouseUp, 180, 150, 1, SWT.BUTTON1);
			assertEquals(150, r.getX(), 1e-9);
			assertEquals(130, r.getY(), 1e-9);
			MiremexWorkspace.getCommandStack().undo();
			assertEquals(100, r.getX(), 1e-9);
			MiremexWorkspace.getCommandStack().redo();
			assertEquals(150, r.getX(), 1e-9);
		}
	}

	@Test
	void shiftClickExtendsAndABandOnEmptySpaceSelectsWhatItEncloses() {
		try (EditorFixture f = new EditorFixture()) {
			Rectangle a = rectangle(f, 100, 100), b = rectangle(f, 250, 100);
			f.click(130, 120, 0);
			f.click(280, 120, SWT.MOD2);
			assertEquals(Set.of(a, b), Set.copyOf(f.viewer.getSelectedElements()));
			f.click(500, 300, 0);
			assertTrue(f.viewer.getSelectedElements().isEmpty());
			f.drag(80, 80, 200, 200, 0);
			assertEquals(Set.of(a), Set.copyOf(f.viewer.getSelectedElements()));
		}
	}

	@Test
	void dragSnapsToTheGridUnlessAltIsHeldAndCtrlDragClones() {
		try (EditorFixture f = new EditorFixture()) {
			Rectangle r = rectangle(f, 100, 100);
			f.click(130, 120, 0);
			f.drag(130, 120, 177, 153, 0);
			assertEquals(150, r.getX(), 1e-9);
			assertEquals(130, r.getY(), 1e-9);
			f.drag(160, 140, 207, 173, SWT.MOD3);
			assertEquals(197, r.getX(), 1e-9);
			assertEquals(163, r.getY(), 1e-9);
			IContainer parent = (IContainer) r.getParent();
			int before = parent.getChildren().size();
			f.drag(207, 173, 307, 273, SWT.MOD1);
			assertEquals(before + 1, parent.getChildren().size());
			assertEquals(197, r.getX(), 1e-9);
		}
	}

	@Test
	void arrowKeysNudgeTheSelectionByAGridStepOrOneWithShift() {
		try (EditorFixture f = new EditorFixture()) {
			Rectangle r = rectangle(f, 100, 100);
			f.click(130, 120, 0);
			f.key(SWT.KeyDown, SWT.ARROW_RIGHT, (char) 0, 0);
			f.key(SWT.KeyUp, SWT.ARROW_RIGHT, (char) 0, 0);
			assertEquals(110, r.getX(), 1e-9);
			f.key(SWT.KeyDown, SWT.ARROW_DOWN, (char) 0, SWT.MOD2);
			f.key(SWT.KeyUp, SWT.ARROW_DOWN, (char) 0, SWT.MOD2);
			assertEquals(101, r.getY(), 1e-9);
		}
	}
}
