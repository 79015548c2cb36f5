/*
 * Tests editor actions as the editor's contributor wires them up. It reaches them through the
 * global actions keyed by ActionFactory ids, the edit menu, the Draw menu and the context menu for
 * the current selection. Each test builds rectangles or active-object structures in its own
 * EditorFixture and sets the selection through helpers that flush the fixture before a menu is
 * read. It then runs an action and checks the model, the selection and action enablement. Undo on
 * the shared command stack checks that each change is one reversible step.
 */
package com.miremex.actions.graphicaleditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.actions.align.HorizontalAlignAction;
import com.miremex.actions.align.VerticalAlignAction;
import com.miremex.actions.edit.AddWatchAction;
import com.miremex.actions.edit.CreateCollectionFromGEAction;
import com.miremex.actions.grouping.CreateGroupAction;
import com.miremex.actions.locking.LockAction;
import com.miremex.actions.order.BringForwardAction;
import com.miremex.actions.order.BringToFrontAction;
import com.miremex.actions.order.SendBackwardAction;
import com.miremex.actions.order.SendToBackAction;
import com.miremex.actions.select.SelectFlowchartAction;
import com.miremex.graphicaleditor.EditorFixture;
import com.miremex.objectmodel.commands.CommandStack;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.variables.CollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.WatchExpressions;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.actions.ActionFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Cut, copy, paste, delete, copy as image; align; order; group; lock; select all, flowchart, collection, watch. */
class EditorActionsTest {
	/**
	 * The workspace's command stack, shared by every action run here.
	 */
	private final CommandStack stack = MiremexWorkspace.getCommandStack();

	/**
	 * A 40 by 30 rectangle, so a click at (120,115) hits the one placed at (100,100).
	 */
	private static Rectangle rectangle(EditorFixture f, int x, int y) {
		Rectangle r = f.add(Rectangle.class);
		r.setX(x);
		r.setY(y);
		r.setWidth(40);
		r.setHeight(30);
		return r;
	}

	/**
	 * Selects the elements and then flushes, so menus and actions built afterwards see the new
	 * selection.
	 */
	private static SelectionChangedEvent select(EditorFixture f, AbstractModelElement... elements) {
		f.viewer.setSelectionToElements(List.of(elements), true);
		f.flush();
		return new SelectionChangedEvent(f.viewer, f.viewer.getSelection());
	}

	@Test
	void cutCopyPasteDeleteAndCopyAsImageAsTheContributorWiresThem(@TempDir Path dir) {
		try (EditorFixture f = new EditorFixture()) {
			f.model.setFileName(dir.resolve("TestModel.mmx").toString()); // a pasted picture is saved beside it
			Rectangle r = rectangle(f, 100, 100);
			IContainer parent = (IContainer) r.getParent();
			// The global actions are fetched by their standard ids, the same ones the workbench
			// uses for the Edit menu.
			IAction cut = f.globalActions.get(ActionFactory.CUT.getId()), copy = f.globalActions.get(ActionFactory.COPY.getId()),
					paste = f.globalActions.get(ActionFactory.PASTE.getId()), delete = f.globalActions.get(ActionFactory.DELETE.getId());
			// Clicking inside the rectangle selects it, which enables copy, cut and delete.
			f.click(120, 115, 0);
			assertTrue(copy.isEnabled() && cut.isEnabled() && delete.isEnabled());
			copy.run();
			assertTrue(paste.isEnabled(), "copy enables the editor's paste");
			// the context menu opened at a point pastes there
			assertTrue(f.contextMenu(300, 200).contains(paste));
			paste.run();
			Rectangle pasted = assertInstanceOf(Rectangle.class, f.viewer.getSelectedElements().iterator().next());
			assertNotSame(r, pasted);
			assertEquals(300, pasted.getX(), 1e-9);
			assertEquals(200, pasted.getY(), 1e-9);

			// Paste selected the new rectangle, so cut removes the pasted copy rather than the
			// original.
			cut.run();
			assertFalse(parent.getChildren().contains(pasted));
			assertTrue(f.viewer.getSelectedElements().isEmpty());
			assertFalse(copy.isEnabled() || cut.isEnabled() || delete.isEnabled(), "nothing selected");
			f.click(120, 115, 0);
			delete.run();
			assertFalse(parent.getChildren().contains(r));
			// The first undo reverses the delete and the second reverses the cut.
			stack.undo();
			assertTrue(parent.getChildren().contains(r));
			assertEquals(List.of(r), List.copyOf(f.viewer.getSelectedElements()), "undo selects what was deleted");
			stack.undo();
			assertTrue(parent.getChildren().contains(pasted));
			// A new context-menu point moves the next paste to (400,300).
			f.contextMenu(400, 300);
			paste.run();
			assertEquals(400, assertInstanceOf(Rectangle.class, f.viewer.getSelectedElements().iterator().next()).getX(), 1e-9);

			f.click(120, 115, 0);
			// The edit-menu item is looked up by the action's id and unwrapped from its
			// SubContributionItem before the action is run.
			SubContributionItem copyAsImage = (SubContributionItem) f.editMenu.find("com.miremex.actions.graphicaleditor.CopyAsImageAction");
			((ActionContributionItem) copyAsImage.getInnerItem()).getAction().run();
			f.contextMenu(500, 300);
			// With the copied image on the clipboard, paste creates an Image element instead of a
			// rectangle.
			paste.run();
			assertInstanceOf(Image.class, f.viewer.getSelectedElements().iterator().next());
		}
	}

	/** The first action of the class that the context menu offers for the selection. */
	private static <T> T menu(EditorFixture f, Class<T> type) {
		// orElseThrow fails the test when the menu does not offer the action for the selection.
		return f.contextMenu().stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
	}

	/** The rectangles of the container, in their drawing order. */
	private static List<?> order(IContainer parent) {
		return parent.getChildren().stream().filter(Rectangle.class::isInstance).toList();
	}

	@Test
	void alignOrderGroupLockAndSelectAllFromTheMenus() {
		try (EditorFixture f = new EditorFixture()) {
			// The left edges are 100, 160 and 300, and the top edges are 100, 200 and 50, so left
			// alignment moves every X to 100 and top alignment moves every Y to 50.
			Rectangle a = rectangle(f, 100, 100), b = rectangle(f, 160, 200), c = rectangle(f, 300, 50);
			IContainer parent = (IContainer) a.getParent();
			select(f, a, b, c);
			menu(f, HorizontalAlignAction.class).run(); // left
			assertEquals(100, c.getX(), 1e-9);
			assertEquals(100, b.getX(), 1e-9);
			menu(f, VerticalAlignAction.class).run(); // top
			assertEquals(50, b.getY(), 1e-9);
			// Two undos reverse the vertical and then the horizontal alignment.
			stack.undo();
			stack.undo();
			assertEquals(160, b.getX(), 1e-9);
			select(f, b);
			assertTrue(f.contextMenu().stream().noneMatch(HorizontalAlignAction.class::isInstance), "one element has nothing to align against");

			select(f, a);
			// Starting from a, b, c, bringing a to the front moves it to the end of the drawing
			// order.
			menu(f, BringToFrontAction.class).run();
			assertEquals(List.of(b, c, a), order(parent));
			Object top = stack.getUndoCommand();
			// Comparing the stack's top command before and after shows that a no-op move pushes
			// nothing.
			menu(f, BringToFrontAction.class).run(); // already in front: nothing changes, no undo entry
			assertSame(top, stack.getUndoCommand());
			// Each single step swaps a with its neighbour: backward gives b, a, c and forward
			// gives b, c, a again.
			menu(f, SendBackwardAction.class).run();
			assertEquals(List.of(b, a, c), order(parent));
			menu(f, BringForwardAction.class).run();
			assertEquals(List.of(b, c, a), order(parent));
			// Sending a to the back and then undoing restores b, c, a.
			menu(f, SendToBackAction.class).run();
			assertEquals(List.of(a, b, c), order(parent));
			stack.undo();
			assertEquals(List.of(b, c, a), order(parent));

			select(f, a, b);
			menu(f, CreateGroupAction.class).run();
			Group group = assertInstanceOf(Group.class, a.getParent());
			assertEquals(group, b.getParent());
			select(f, a);
			// An element already in a group does not enable grouping.
			assertFalse(menu(f, CreateGroupAction.class).isEnabled(), "already in a group");
			// Draw > Grouping > Select group contents follows the selection: a group selected, it selects the members
			IMenuManager draw = (IMenuManager) ((SubContributionItem) f.menuBar.find("AL.Draw")).getInnerItem();
			IMenuManager grouping = (IMenuManager) draw.find("AL.Draw.Grouping");
			IAction contents = ((ActionContributionItem) grouping.find("com.miremex.actions.select.selectgroupcontents")).getAction();
			assertFalse(contents.isEnabled());
			select(f, group);
			assertTrue(contents.isEnabled());
			contents.run();
			assertEquals(Set.of(a, b), Set.copyOf(f.viewer.getSelectedElements()));
			// One undo brings a back to its old parent, so grouping is the top command and
			// selecting the contents adds no undo entry.
			stack.undo();
			assertEquals(parent, a.getParent());

			select(f, a);
			menu(f, LockAction.class).run();
			assertTrue(a.isLock());

			f.globalActions.get(ActionFactory.SELECT_ALL.getId()).run();
			assertTrue(f.viewer.getSelectedElements().containsAll(List.of(b, c)));
			// Select all leaves out the shape that was just locked.
			assertFalse(f.viewer.getSelectedElements().contains(a), "a locked shape is left out");
		}
	}

	@Test
	void theMenuSelectsAFlowchartMakesACollectionAndAddsWatchesInTheDebugPerspective() {
		try (EditorFixture f = new EditorFixture()) {
			// One type with a single port; the connector joins a to b through that port on both
			// ends, and c stays unconnected.
			ActiveObjectClass type = ElementCreator.createElementWithFlag(ActiveObjectClass.class, f.model, true);
			Port in = ElementCreator.createElementWithFlag(Port.class, type, true);
			EmbeddedObject a = new EmbeddedObject("a", type), b = new EmbeddedObject("b", type), c = new EmbeddedObject("c", type);
			for (EmbeddedObject eo : List.of(a, b, c)) {
				f.aoc.addModelElement(eo);
			}
			Connector connector = ElementCreator.createElementWithFlag(Connector.class, f.aoc, true);
			connector.setSource(new EmbeddedConnectableReference<>(a, in));
			connector.setTarget(new EmbeddedConnectableReference<>(b, in));
			f.flush();
			f.viewer.setSelectionToElement(a, true);
			EditorFixture.action(f.contextMenu(), SelectFlowchartAction.class).run();
			// The flowchart selection follows connectors from a, so it takes in b and the
			// connector but not the unconnected c.
			assertEquals(Set.of(a, b, connector), Set.copyOf(f.viewer.getSelectedElements()));

			f.viewer.setSelectionToElements(List.of(a, c), true);
			EditorFixture.action(f.contextMenu(), CreateCollectionFromGEAction.class).run();
			CollectionVariable collection = assertInstanceOf(CollectionVariable.class, f.viewer.getSelectedElements().iterator().next());
			// The collection's element class is the objects' type name, and its initial contents
			// list the selected names joined by a comma and a space.
			assertEquals(type.getName(), collection.getElementClass());
			assertEquals("a, c", collection.getInitialContents());

			Parameter p = ElementCreator.createElementWithFlag(Parameter.class, f.aoc, true);
			f.flush();
			f.viewer.setSelectionToElement(p, true);
			assertFalse(f.contextMenu().stream().anyMatch(AddWatchAction.class::isInstance), "watches only in the debug perspective");
			// The fixture's perspective field decides whether the menu offers watches.
			f.perspective = "com.miremex.perspectives.DebugPerspective";
			EditorFixture.action(f.contextMenu(), AddWatchAction.class).run();
			assertTrue(WatchExpressions.getExpressions().contains(p.getName()));
		}
	}
}
