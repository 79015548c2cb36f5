/*
 * Adds an already built element to a container as an undoable command. The first execute appends
 * it. undo removes it and records its next sibling, and every later execute or redo reinserts the
 * same object in front of that sibling, so the element and its id stay the same across undo and
 * redo.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;

/**
 * Adds a ready element to a container; undo removes it, redo adds the same element again at the
 * same place. (It has no editor of its own: a subclass made inside an editor action, as
 * CreateLevelAction's, selects in that action's editor.)
 */
public class CreateCommand implements ICommand {
	protected final AbstractContainerElement container;
	protected final AbstractModelElement element;
	private AbstractModelElement following;
	private boolean undone;

	public CreateCommand(AbstractContainerElement container, AbstractModelElement element) {
		this.container = container;
		this.element = element;
	}

	public AbstractModelElement getElement() {
		return element;
	}

	@Override
	public void execute() {
		// After an undo the element returns to its former place, not to the end, which matters
		// when other children were added after it.
		if (undone) {
			Containment.putBack(container, element, following);
		} else {
			container.addModelElement(element);
		}
	}

	@Override
	public void undo() {
		following = Containment.remove(container, element);
		undone = true;
	}

	@Override
	public void redo() {
		execute();
	}

	@Override
	public String getCommandName() {
		return "Create " + element.getObjectTypeName();
	}
}
