/*
 * Moves an element between two containers as an undoable command. execute removes it from
 * oldParent through Containment, keeping the sibling that followed it, and appends it to
 * newParent. undo removes it from newParent and inserts it in front of that sibling, so it regains
 * its former position.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;

/**
 * Moves an element from one container to another; undo moves it back to its former place.
 */
public class ChangeParentCommand implements ICommand {
	private final AbstractModelElement element;
	private final IContainer newParent;
	private final IContainer oldParent;
	private AbstractModelElement oldFollowing;

	public ChangeParentCommand(AbstractModelElement element, IContainer newParent, IContainer oldParent) {
		this.element = element;
		this.newParent = newParent;
		this.oldParent = oldParent;
	}

	@Override
	public void execute() {
		// The sibling is read again on every execute and redo, because redo calls execute.
		oldFollowing = Containment.remove(oldParent, element);
		newParent.addModelElement(element);
	}

	@Override
	public void undo() {
		newParent.removeModelElement(element);
		Containment.putBack(oldParent, element, oldFollowing);
	}

	@Override
	public void redo() {
		execute();
	}

	@Override
	public String getCommandName() {
		return "Change Parent";
	}
}
