package com.miremex.actions.graphicaleditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.actions.align.HorizontalAlignAction;
import com.miremex.actions.edit.AddWatchAction;
import com.miremex.actions.edit.CreateCollectionFromGEAction;
import com.miremex.actions.grouping.CreateGroupAction;
import com.miremex.actions.locking.LockAction;
import com.miremex.actions.order.BringToFrontAction;
import com.miremex.actions.select.SelectAllAction;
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
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.actions.ActionFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A1 cut, copy, paste, delete, copy as image; A3 align; A4 order; A5 group; A6 lock; A11 select all, flowchart, collection, watch. */
class EditorActionsTest {
	private final CommandStack stack = MiremexWorkspace.getCommandStack();

	private static Rectangle rectangle(EditorFixture f, int x, int y) {
		Rectangle r = f.add(Rectangle.class);
		r.setX(x);
		r.setY(y);
		r.setWidth(40);
		r.setHeight(30);
		return r;
	}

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
			IAction cut = f.globalActions.get(ActionFactory.CUT.getId()), copy = f.globalActions.get(ActionFactory.COPY.getId()),
					paste = f.globalActions.get(ActionFactory.PASTE.getId()), delete = f.globalActions.get(ActionFactory.DELETE.getId());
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

			cut.run();
			assertFalse(parent.getChildren().contains(pasted));
			assertTrue(f.viewer.getSelectedElements().isEmpty());
			assertFalse(copy.isEnabled() || cut.isEnabled() || delete.isEnabled(), "nothing selected");
			f.click(120, 115, 0);
			delete.run();
			assertFalse(parent.getChildren().contains(r));
			stack.undo();
			assertTrue(parent.getChildren().contains(r));
			assertEquals(List.of(r), List.copyOf(f.viewer.getSelectedElements()), "undo selects what was deleted");
			stack.undo();
			assertTrue(parent.getChildren().contains(pasted));
			f.contextMenu(400, 300);
			paste.run();
			assertEquals(400, assertInstanceOf(Rectangle.class, f.viewer.getSelectedElements().iterator().next()).getX(), 1e-9);

			f.click(120, 115, 0);
			SubContributionItem copyAsImage = (SubContributionItem) f.editMenu.find("com.miremex.actions.graphicaleditor.CopyAsImageAction");
			((ActionContributionItem) copyAsImage.getInnerItem()).getAction().run();
			f.contextMenu(500, 300);
			paste.run();
			assertInstanceOf(Image.class, f.viewer.getSelectedElements().iterator().next());
		}
	}

	@Test
	void alignOrderGroupLockAndSelectAll() {
		try (EditorFixture f = new EditorFixture()) {
			Rectangle a = rectangle(f, 100, 100), b = rectangle(f, 160, 200);
			IContainer parent = (IContainer) a.getParent();
			select(f, a, b);
			HorizontalAlignAction align = new HorizontalAlignAction(f.viewer, HorizontalAlignAction.LEFT);
			align.run();
			assertEquals(a.getX(), b.getX(), 1e-9);
			stack.undo();
			assertEquals(160, b.getX(), 1e-9);
			select(f, b);
			assertFalse(align.isEnabled(), "one element has nothing to align against");

			select(f, a);
			new BringToFrontAction(f.viewer).run();
			List<?> order = List.copyOf(parent.getChildren());
			assertEquals(order.size() - 1, order.indexOf(a));
			Object top = stack.getUndoCommand();
			new BringToFrontAction(f.viewer).run(); // already in front: nothing changes, no undo entry
			assertEquals(order, List.copyOf(parent.getChildren()));
			assertSame(top, stack.getUndoCommand());

			select(f, a, b);
			new CreateGroupAction(f.viewer).run();
			Group group = assertInstanceOf(Group.class, a.getParent());
			assertEquals(group, b.getParent());
			select(f, a);
			assertFalse(new CreateGroupAction(f.viewer).isEnabled(), "already in a group");
			stack.undo();
			assertEquals(parent, a.getParent());

			select(f, a);
			new LockAction(f.viewer).run();
			assertTrue(a.isLock());

			SelectAllAction all = new SelectAllAction(f.viewer);
			all.run();
			assertTrue(f.viewer.getSelectedElements().contains(b));
			assertFalse(f.viewer.getSelectedElements().contains(a), "a locked shape is left out");
		}
	}

	@Test
	void theMenuSelectsAFlowchartMakesACollectionAndAddsWatchesInTheDebugPerspective() {
		try (EditorFixture f = new EditorFixture()) {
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
			assertEquals(Set.of(a, b, connector), Set.copyOf(f.viewer.getSelectedElements()));

			f.viewer.setSelectionToElements(List.of(a, c), true);
			EditorFixture.action(f.contextMenu(), CreateCollectionFromGEAction.class).run();
			CollectionVariable collection = assertInstanceOf(CollectionVariable.class, f.viewer.getSelectedElements().iterator().next());
			assertEquals(type.getName(), collection.getElementClass());
			assertEquals("a, c", collection.getInitialContents());

			Parameter p = ElementCreator.createElementWithFlag(Parameter.class, f.aoc, true);
			f.flush();
			f.viewer.setSelectionToElement(p, true);
			assertFalse(f.contextMenu().stream().anyMatch(AddWatchAction.class::isInstance), "watches only in the debug perspective");
			f.perspective = "com.miremex.perspectives.DebugPerspective";
			EditorFixture.action(f.contextMenu(), AddWatchAction.class).run();
			assertTrue(WatchExpressions.getExpressions().contains(p.getName()));
		}
	}
}
