/*
 * Tests selection, moving, cloning, nudging, cancelling, disconnecting and undo in the graphical
 * editor by feeding SWT mouse and key events to the fixture's canvas. Rectangles are 60 by 40, so
 * a rectangle at x,y is hit at its centre x+30, y+20. The expected positions follow a grid step of
 * 10, as the arrow-key test shows. Undo and redo go through the workspace's shared command stack.
 */
package com.miremex.graphicaleditor.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.actions.GEStatusLineContributionItem;
import com.miremex.actions.grouping.CreateGroupAction;
import com.miremex.graphicaleditor.EditorFixture;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.ui.ElementCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** Select, move/clone/disconnect/nudge/cancel, snap, undo/redo, status line: driven by SWT events on the canvas. */
class SelectAndMoveTest {
	/**
	 * Flushes so the figure exists before the test clicks on it.
	 */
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
			// 130,120 is the centre of the rectangle at 100,100.
			f.click(130, 120, 0);
			assertEquals(List.of(r), List.copyOf(f.viewer.getSelectedElements()));
			f.mouse(SWT.MouseDown, 130, 120, 1, 0);
			f.mouse(SWT.MouseMove, 160, 140, 0, SWT.BUTTON1);
			f.mouse(SWT.MouseMove, 170, 145, 0, SWT.BUTTON1);
			// the editor's status thread puts the coordinates into the contributor's status line item
			GEStatusLineContributionItem item = (GEStatusLineContributionItem) f.statusLine.find("com.miremex.actions.status.coordinates");
			// The item is filled into a child Shell of the fixture's shell before its label is
			// read.
			item.fill(new Shell(f.shell));
			// Polls up to 200 times with 5 ms sleeps, about one second, flushing events each time
			// so the status thread's update reaches the label.
			for (int i = 0; i < 200 && !item.getLabel().getText().startsWith("X="); i++) {
				Thread.sleep(5);
				f.flush();
			}
			assertTrue(item.getLabel().getText().startsWith("X="), item.getLabel().getText());
			f.mouse(SWT.MouseMove, 180, 150, 0, SWT.BUTTON1);
			f.mouse(SWT.MouseUp, 180, 150, 1, SWT.BUTTON1);
			// The drag from 130,120 to 180,150 moves the rectangle by 50,30: from 100,100 to
			// 150,130.
			assertEquals(150, r.getX(), 1e-9);
			assertEquals(130, r.getY(), 1e-9);
			MiremexWorkspace.getCommandStack().undo();
			assertEquals(100, r.getX(), 1e-9);
			MiremexWorkspace.getCommandStack().redo();
			assertEquals(150, r.getX(), 1e-9);
			// an undo more than there is to undo does nothing; redo still redoes
			MiremexWorkspace.getCommandStack().undo();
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
			// MOD2 (Shift) adds b to the selection instead of replacing it.
			f.click(280, 120, SWT.MOD2);
			assertEquals(Set.of(a, b), Set.copyOf(f.viewer.getSelectedElements()));
			f.click(500, 300, 0);
			assertTrue(f.viewer.getSelectedElements().isEmpty());
			// The band from 80,80 to 200,200 encloses a (100..160, 100..140) but not b at x 250.
			f.drag(80, 80, 200, 200, 0);
			assertEquals(Set.of(a), Set.copyOf(f.viewer.getSelectedElements()));
			f.click(280, 120, SWT.MOD1);
			f.click(130, 120, SWT.MOD1);
			// Starting from {a}, Ctrl-clicking b adds it and Ctrl-clicking a removes it, leaving
			// {b}.
			assertEquals(Set.of(b), Set.copyOf(f.viewer.getSelectedElements()), "Ctrl-click toggles");
			// in a group a click selects the group, an Alt-click the element itself
			f.viewer.setSelectionToElements(List.of(a, b), true);
			// Groups a and b, so a's parent becomes the group.
			new CreateGroupAction(f.viewer).run();
			f.click(500, 300, 0);
			f.click(130, 120, 0);
			assertEquals(List.of(a.getParent()), List.copyOf(f.viewer.getSelectedElements()));
			f.click(500, 300, 0);
			// MOD3 (Alt) reaches the element inside the group.
			f.click(130, 120, SWT.MOD3);
			assertEquals(List.of(a), List.copyOf(f.viewer.getSelectedElements()));
			// a press on a locked shape starts a band instead: it is neither selected nor moved
			Rectangle locked = rectangle(f, 400, 250);
			locked.setLock(true);
			// The press at 430,270 is inside the locked rectangle at 400,250, yet the drag acts as
			// a band.
			f.drag(430, 270, 480, 300, 0);
			assertTrue(f.viewer.getSelectedElements().isEmpty());
			assertEquals(400, locked.getX(), 1e-9);
		}
	}

	@Test
	void dragSnapsToTheGridUnlessAltIsHeldAndCtrlDragClones() {
		try (EditorFixture f = new EditorFixture()) {
			Rectangle r = rectangle(f, 100, 100);
			f.click(130, 120, 0);
			// The drag adds 47,33, giving 147,133, which snaps to the grid: 150,130.
			f.drag(130, 120, 177, 153, 0);
			assertEquals(150, r.getX(), 1e-9);
			assertEquals(130, r.getY(), 1e-9);
			// With MOD3 held nothing snaps: 150+47 = 197 and 130+33 = 163.
			f.drag(160, 140, 207, 173, SWT.MOD3);
			assertEquals(197, r.getX(), 1e-9);
			assertEquals(163, r.getY(), 1e-9);
			IContainer parent = (IContainer) r.getParent();
			int before = parent.getChildren().size();
			// With MOD1 the drag makes a copy: the parent gains one child while r stays at 197.
			f.drag(207, 173, 307, 273, SWT.MOD1);
			assertEquals(before + 1, parent.getChildren().size());
			assertEquals(197, r.getX(), 1e-9);
			// Esc during a drag puts the element back
			f.mouse(SWT.MouseDown, 210, 180, 1, 0);
			f.mouse(SWT.MouseMove, 260, 220, 0, SWT.BUTTON1);
			// Esc arrives while the button is still down; the later release must leave r where it
			// was.
			f.key(SWT.KeyUp, SWT.ESC, SWT.ESC, SWT.BUTTON1);
			f.mouse(SWT.MouseUp, 260, 220, 1, SWT.BUTTON1);
			assertEquals(197, r.getX(), 1e-9);
		}
	}

	@Test
	void arrowKeysNudgeTheSelectionByAGridStepOrOneWithShift() {
		try (EditorFixture f = new EditorFixture()) {
			Rectangle r = rectangle(f, 100, 100);
			f.click(130, 120, 0);
			// Right arrow moves by one grid step: 100 to 110.
			f.key(SWT.KeyDown, SWT.ARROW_RIGHT, (char) 0, 0);
			f.key(SWT.KeyUp, SWT.ARROW_RIGHT, (char) 0, 0);
			assertEquals(110, r.getX(), 1e-9);
			// With MOD2 (Shift) the nudge is 1: y 100 to 101.
			f.key(SWT.KeyDown, SWT.ARROW_DOWN, (char) 0, SWT.MOD2);
			f.key(SWT.KeyUp, SWT.ARROW_DOWN, (char) 0, SWT.MOD2);
			assertEquals(101, r.getY(), 1e-9);
		}
	}

	@Test
	void shiftDragTakesABlockOutOfItsFlowchart() {
		try (EditorFixture f = new EditorFixture()) {
			// The class has two ports and a 40 by 30 embedded icon; blocks a, b and c are chained
			// a.out to b.in and b.out to c.in.
			ActiveObjectClass type = ElementCreator.createElementWithFlag(ActiveObjectClass.class, f.model, true);
			Port in = ElementCreator.createElementWithFlag(Port.class, type, true), out = ElementCreator.createElementWithFlag(Port.class, type, true);
			Rectangle icon = ElementCreator.createElement(Rectangle.class, type);
			icon.setWidth(40);
			icon.setHeight(30);
			icon.setEmbeddedIcon(true);
			ObjModelUtils.addToContainer(type, icon);
			List<EmbeddedObject> blocks = new ArrayList<>();
			for (String name : List.of("a", "b", "c")) {
				EmbeddedObject eo = new EmbeddedObject(name, type);
				// blocks.size() is read before the block is added, so x is 100, 300 and 500.
				eo.setX(100 + 200 * blocks.size());
				eo.setY(100);
				f.aoc.addModelElement(eo);
				if (!blocks.isEmpty()) {
					Connector c = ElementCreator.createElementWithFlag(Connector.class, f.aoc, true);
					c.setSource(new EmbeddedConnectableReference<>(blocks.get(blocks.size() - 1), out));
					c.setTarget(new EmbeddedConnectableReference<>(eo, in));
				}
				blocks.add(eo);
			}
			f.flush();
			// 320,115 is inside the middle block at 300,100 with its 40 by 30 icon.
			f.click(320, 115, 0);
			// Shift pressed during the drag turns the move into a disconnect
			f.mouse(SWT.MouseDown, 320, 115, 1, 0);
			f.mouse(SWT.MouseMove, 320, 160, 0, SWT.BUTTON1);
			f.key(SWT.KeyDown, SWT.SHIFT, (char) 0, SWT.BUTTON1);
			// The press was at y 115 and the release is at 255, a move of 140, so b goes from y
			// 100 to 240.
			f.mouse(SWT.MouseMove, 320, 255, 0, SWT.BUTTON1 | SWT.MOD2);
			f.mouse(SWT.MouseUp, 320, 255, 1, SWT.BUTTON1 | SWT.MOD2);
			assertEquals(240, blocks.get(1).getY(), 1e-9);
			List<Connector> left = f.aoc.getConnectors();
			assertEquals(1, left.size(), "the block's connectors give way to one from a to c");
			assertEquals(blocks.get(0), ((EmbeddedConnectableReference<?>) left.get(0).getSource()).getEmbeddedObject());
			assertEquals(blocks.get(2), ((EmbeddedConnectableReference<?>) left.get(0).getTarget()).getEmbeddedObject());
			// One undo brings back both of b's connectors, so the disconnect is a single command.
			MiremexWorkspace.getCommandStack().undo();
			assertEquals(2, f.aoc.getConnectors().size());
		}
	}
}
