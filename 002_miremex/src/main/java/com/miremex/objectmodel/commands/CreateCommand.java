package com.miremex.objectmodel.commands;

import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;

import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Adds a ready element to a container; undo removes it, redo adds the same element again at the
 * same place. {@link #editor} is the editor open on the container when the command was made (or
 * null), for subclasses that select in it.
 */
public class CreateCommand implements ICommand {
	protected final AbstractContainerElement container;
	protected final AbstractModelElement element;
	protected ActiveObjectClassEditor editor;
	private AbstractModelElement following;
	private boolean undone;

	public CreateCommand(AbstractContainerElement container, AbstractModelElement element) {
		this.container = container;
		this.element = element;
		this.editor = findEditor(container);
	}

	/** The graphical editor open on the container in the active workbench page, or null. */
	private static ActiveObjectClassEditor findEditor(AbstractContainerElement container) {
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		if (page != null) {
			for (IEditorReference ref : page.getEditorReferences()) {
				if (ref.getEditor(false) instanceof ActiveObjectClassEditor e && e.getContainerElement() == container) {
					return e;
				}
			}
		}
		return null;
	}

	public AbstractModelElement getElement() {
		return element;
	}

	@Override
	public void execute() {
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
