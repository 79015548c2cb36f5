/*
 * Creates undoable commands for model edits. Property changes go to PropertyChangeCommand. Adding
 * and deleting both use the nested ContainmentCommand, which only swaps which of its insert and
 * remove helpers execute and undo call. Once it has removed an element, it hands what
 * Containment.remove returned to Containment.putBack to insert the element again.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Builds the commands that change the model: a property of elements, adding an element to a
 * container, removing an element from its parent.
 */
public final class PropertyChangeCommandFactory {
	private PropertyChangeCommandFactory() {
	}

	/** Sets the property of the element to the value. */
	public static ICommand createCommand(OMAbstractModelElement element, String property, Object value) {
		return new PropertyChangeCommand(element, property, value);
	}

	/** Sets the property of every selected element to the value. */
	public static ICommand createCommand(IStructuredSelection selection, String property, Object value) {
		return new PropertyChangeCommand(selection, property, value);
	}

	/**
	 * Adds the element to the container (at the end); undo removes it again. The container is an
	 * {@link IContainer} (callers hold it under its interface, its OM interface or its class).
	 */
	public static ICommand createCreateCommand(Object container, OMAbstractModelElement element) {
		// Both casts throw ClassCastException when the command is created, before any change is
		// made, if the arguments are not of those concrete types.
		return new ContainmentCommand((IContainer) container, (AbstractModelElement) element, true);
	}

	/** Removes the element from its parent; undo puts it back where it was. */
	public static ICommand createDeleteCommand(OMAbstractModelElement element) {
		AbstractModelElement e = (AbstractModelElement) element;
		// The parent is read once, when the command is built, and execute, undo and redo all work
		// on that container.
		return new ContainmentCommand((IContainer) e.getParent(), e, false);
	}

	/** Adds or removes one element; undo does the opposite and keeps the child's position. */
	private static final class ContainmentCommand implements ICommand {
		private final IContainer container;
		private final AbstractModelElement element;
		private final boolean add;
		/**
		 * Whatever Containment.remove returned on the last removal; it is passed to
		 * Containment.putBack when the element goes back in.
		 */
		private AbstractModelElement following;
		/**
		 * Set by the first remove. From then on insert goes through putBack instead of appending
		 * at the end, both for a create that was undone and redone and for a delete that was
		 * undone.
		 */
		private boolean removed;

		ContainmentCommand(IContainer container, AbstractModelElement element, boolean add) {
			this.container = container;
			this.element = element;
			this.add = add;
		}

		@Override
		public void execute() {
			if (add) {
				insert();
			} else {
				remove();
			}
		}

		@Override
		public void undo() {
			if (add) {
				remove();
			} else {
				insert();
			}
		}

		@Override
		public void redo() {
			execute();
		}

		private void insert() {
			if (removed) {
				Containment.putBack(container, element, following);
			} else {
				container.addModelElement(element);
			}
		}

		private void remove() {
			following = Containment.remove(container, element);
			removed = true;
		}

		@Override
		public String getCommandName() {
			return (add ? "Create " : "Delete ") + element.getObjectTypeName();
		}
	}
}
