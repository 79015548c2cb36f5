/*
 * Base for commands that create one model element and add it to a parent container. execute builds
 * the element through the subclass hook, adds it, and then runs any extra commands. undo and redo
 * reuse that same element instance instead of creating a new one. The epilogues select the element
 * after a redo and the parent after an undo.
 */
package com.miremex.graphicaleditor.commands.create;

import com.miremex.graphicaleditor.commands.AbstractCommand;
import com.miremex.objectmodel.commands.HasExtraCommandImpl;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;

import org.eclipse.draw2d.geometry.Point;

public abstract class AbstractCreateCommand extends AbstractCommand implements IHasExtraCommand {
	/**
	 * Holds the commands added through addExtraCommand, which run after the element is added and
	 * are undone before it is removed.
	 */
	private HasExtraCommandImpl extraCommands = new HasExtraCommandImpl();
	protected AbstractModelElement element;
    protected IContainer parent;
    protected Point location;

    public AbstractCreateCommand(AbstractContainerElement startContainer, IContainer parent, Point location) {
        super(startContainer);
        this.parent = parent;
        this.location = location;
    }

    @Override
    public void execute() {
        // Set only here, so getElement returns null until execute has run.
        element = createElement();
        parent.addModelElement(element);
        extraCommands.execute();
    }

    protected abstract AbstractModelElement createElement();

    @Override
    public void redo() {
        // The element built by execute is added again, so redo keeps its identity.
        parent.addModelElement(element);
        extraCommands.redo();
		super.redo();
    }

    @Override
    public void undo() {
        // Extra commands are undone first, the reverse of their order in execute, while the
        // element is still in the parent.
        extraCommands.undo();
		parent.removeModelElement(element);
		super.undo();
    }

	@Override
	protected void redoEpilogue() {
		getOpenedEditor().getViewer().setSelectionToElement(element, true);
	}
	
    @Override
    protected void undoEpilogue() {
        // Selects the parent, which must also be an AbstractModelElement for this cast to succeed.
        getOpenedEditor().getViewer().setSelectionToElement((AbstractModelElement) parent, true);
    }

    public AbstractModelElement getElement() {
        return element;
    }

	@Override
	public void addExtraCommand(ICommand command) {
		extraCommands.addExtraCommand(command);
	}
}
