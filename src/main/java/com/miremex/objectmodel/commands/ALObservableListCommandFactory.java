/*
 * Builds undoable add and remove commands for one named list property of one element. Each command
 * reads the current value on execute, makes a new ArrayList copy with the change, and sets that
 * copy as the property value. Undo sets back the exact object it read, and redo sets the same copy
 * again.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Makes commands that change one list-valued property of an element (the list is replaced by a
 * changed copy, so the change fires the property's event and undo restores the former list).
 */
public class ALObservableListCommandFactory {
	private final OMAbstractModelElement element;
	private final String property;

	public ALObservableListCommandFactory(OMAbstractModelElement element, String property) {
		this.element = element;
		this.property = property;
	}

	/** Appends the item to the list. */
	public ICommand createAddCommand(Object item) {
		return new ListCommand(item, true);
	}

	/** Removes the item from the list. */
	public ICommand createRemoveCommand(Object item) {
		return new ListCommand(item, false);
	}

	private final class ListCommand implements ICommand {
		private final Object item;
		private final boolean add;
		private Object oldList;
		private List<Object> newList;

		ListCommand(Object item, boolean add) {
			this.item = item;
			this.add = add;
		}

		@Override
		public void execute() {
			oldList = element.getPropertyValue(property);
			// A null property counts as an empty list; any other value must be a Collection, or
			// the cast throws.
			newList = oldList == null ? new ArrayList<>() : new ArrayList<>((Collection<?>) oldList);
			if (add) {
				newList.add(item);
			} else {
				// Removes only the first equal occurrence; removing an item that is not there
				// still sets a new, unchanged copy.
				newList.remove(item);
			}
			element.setPropertyValue(property, newList);
		}

		@Override
		public void undo() {
			// Restores the original object, which is null when the property was unset.
			element.setPropertyValue(property, oldList);
		}

		@Override
		public void redo() {
			// Reuses the list built by execute, so changes made to the property after the undo are
			// not merged in.
			element.setPropertyValue(property, newList);
		}

		@Override
		public String getCommandName() {
			return (add ? "Add to " : "Remove from ") + property;
		}
	}
}
