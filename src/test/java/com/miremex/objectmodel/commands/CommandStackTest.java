/*
 * Tests the workspace command stack with small local element types: property, create, delete,
 * change-parent and list commands must each undo to the exact prior state and redo. A new
 * execution drops the redo history. One execution is one model transaction, with listeners told in
 * a fixed order. The stack is shared through MiremexWorkspace, so it is flushed after every test.
 */
package com.miremex.objectmodel.commands;

import static org.junit.jupiter.api.Assertions.*;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IModelChangeTransactionListener;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.PropertyName;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Commands change the model through the workspace's stack and undo and redo exactly. */
class CommandStackTest {

	/**
	 * A bare container, enough for create, delete and change-parent commands.
	 */
	static class Box extends AbstractContainerElement {
	}

	/**
	 * A bare element whose properties are reached by the names in PropertyName, which match the
	 * names passed to firePropertyChange.
	 */
	static class Item extends AbstractModelElement {
		@PropertyName("x")
		private double x;
		@PropertyName("Tags")
		private List<String> tags = new ArrayList<>();

		public double getX() {
			return x;
		}

		public void setX(double x) {
			double old = this.x;
			this.x = x;
			firePropertyChange("x", old, x);
		}

		public List<String> getTags() {
			return tags;
		}

		/**
		 * Replacing the list fires the old and new list objects.
		 */
		public void setTags(List<String> tags) {
			List<String> old = this.tags;
			this.tags = tags;
			firePropertyChange("Tags", old, tags);
		}
	}

	/**
	 * The workspace's single stack, shared by every test here.
	 */
	private final CommandStack stack = MiremexWorkspace.getCommandStack();

	@AfterEach
	void flush() {
		// Clears history so one test's commands cannot be undone or redone in another.
		stack.flush();
	}

	@Test
	void propertyCommandsUndoAndRedo() {
		Item a = new Item();
		Item b = new Item();
		b.setX(2);
		CompoundCommand both = new CompoundCommand("move");
		both.addCommand(PropertyChangeCommandFactory.createCommand(a, "x", 10.0));
		// A command over a selection sets x on each selected item.
		both.addCommand(PropertyChangeCommandFactory.createCommand(new StructuredSelection(List.of(a, b)), "x", 20.0));

		stack.execute(both);
		assertEquals(20.0, a.getX());
		assertEquals(20.0, b.getX());
		assertSame(both, stack.getUndoCommand());

		stack.undo();
		// Undo restores each item's own old value: 0 for a and 2 for b.
		assertEquals(0.0, a.getX());
		assertEquals(2.0, b.getX());
		assertTrue(stack.canRedo());

		stack.redo();
		assertEquals(20.0, a.getX());
		assertEquals(20.0, b.getX());

		stack.undo();
		stack.execute(PropertyChangeCommandFactory.createCommand(a, "x", 1.0));
		assertFalse(stack.canRedo()); // a new command drops the redo history
	}

	@Test
	void createAndDeleteCommandsKeepThePosition() {
		Box box = new Box();
		Item a = new Item();
		Item b = new Item();
		Item c = new Item();
		box.addModelElement(a);
		box.addModelElement(b);

		// Creation appends c after a and b.
		stack.execute(PropertyChangeCommandFactory.createCreateCommand(box, c));
		assertEquals(List.of(a, b, c), box.getChildren());
		assertSame(box, c.getParent());

		stack.execute(PropertyChangeCommandFactory.createDeleteCommand(a));
		assertEquals(List.of(b, c), box.getChildren());

		// Undoing the delete puts a back at index 0, not at the end.
		stack.undo();
		assertEquals(List.of(a, b, c), box.getChildren());
		stack.undo();
		assertEquals(List.of(a, b), box.getChildren());
		stack.redo();
		stack.redo();
		assertEquals(List.of(b, c), box.getChildren());
	}

	@Test
	void changeParentAndListCommandsUndoExactly() {
		Box from = new Box();
		Box to = new Box();
		Item a = new Item();
		Item b = new Item();
		from.addModelElement(a);
		from.addModelElement(b);

		// Moves a from the from box to the to box; undo puts it back at its old index.
		stack.execute(new ChangeParentCommand(a, to, from));
		assertEquals(List.of(b), from.getChildren());
		assertSame(to, a.getParent());
		stack.undo();
		assertEquals(List.of(a, b), from.getChildren());
		assertSame(from, a.getParent());

		stack.execute(new ALObservableListCommandFactory(a, "Tags").createAddCommand("t"));
		assertEquals(List.of("t"), a.getTags());
		stack.undo();
		assertEquals(List.of(), a.getTags());
	}

	@Test
	void eachExecutionIsOneTransactionTold() {
		List<String> told = new ArrayList<>();
		IModelChangeTransactionListener transactions = new IModelChangeTransactionListener() {
			public void begin() {
				told.add("begin");
			}

			public void end() {
				told.add("end");
			}
		};
		ICommandStackListener listener = new ICommandStackListener() {
			public void startExecution() {
				told.add("start");
			}

			public void endExecution() {
				told.add("finish");
			}

			public void stackChanged() {
				told.add("changed");
			}
		};
		MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
		workspace.addTransactionListener(transactions);
		stack.addCommandStackListener(listener);
		try {
			// A one-element array lets the anonymous command record what it saw.
			boolean[] inside = new boolean[1];
			Item a = new Item();
			stack.execute(new CompoundCommand(List.of(PropertyChangeCommandFactory.createCommand(a, "x", 1.0))) {
				@Override
				public void execute() {
					// True only if a transaction is active during execute and cannot be acquired a
					// second time.
					inside[0] = workspace.isTransactionActive() && !workspace.acquireTransaction();
					super.execute();
				}
			});
			assertTrue(inside[0]);
			assertFalse(workspace.isTransactionActive());
			// The stack tells start, the transaction begins and ends inside it, then finish, then
			// the stack-changed notice.
			assertEquals(List.of("start", "begin", "end", "finish", "changed"), told);
		} finally {
			// The workspace and stack are shared, so the listeners are removed even when an
			// assertion fails.
			workspace.removeTransactionListener(transactions);
			stack.removeCommandStackListener(listener);
		}
	}
}
