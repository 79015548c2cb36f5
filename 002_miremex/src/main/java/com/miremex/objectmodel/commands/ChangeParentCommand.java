package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;

/**
 * Moves an element from one container to another; undo moves it back to its former place.
 */
public class ChangeParentCommand implements ICommand {
	private final AbstractModelElement element;
	private final IContainer newParent;
	private final IContainer oldParent;
	private int oldIndex = -1;

	public ChangeParentCommand(AbstractModelElement element, IContainer newParent, IContainer oldParent) {
		this.element = element;
		this.newParent = newParent;
		this.oldParent = oldParent;
	}

	@Override
	public void execute() {
		if (oldParent instanceof AbstractContainerElement c) {
			oldIndex = c.indexOf(element);
		}
		oldParent.removeModelElement(element);
		newParent.addModelElement(element);
	}

	@Override
	public void undo() {
		newParent.removeModelElement(element);
		if (oldIndex >= 0 && oldParent instanceof AbstractContainerElement c) {
			c.addModelElement(oldIndex, element);
		} else {
			oldParent.addModelElement(element);
		}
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
