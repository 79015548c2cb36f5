/*
 * Tracks the current selection and turns it into one CompoundCommand executed on the workspace
 * command stack. createCompoundDeleteCommand drops non-model objects and elements with a selected
 * ancestor. It routes shadows to a private command that works through IShadowable and uses the
 * factory's delete command for elements whose parent is an IContainer. Elements with any other
 * parent are skipped. CutAction shares the selection field and run through the protected
 * constructor.
 */
package com.miremex.actions.edit;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.variables.IShadowable;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;

import java.util.Collection;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Delete: removes the selected elements from their containers in one undoable command (undo puts
 * each back at its place). Elements inside another selected element go with it; owned parts that
 * no container holds (labels) stay; shadows are taken from their variable.
 */
public class DeleteAction extends Action implements ISelectionChangedListener {

	/** The selection of the last selectionChanged (never null). */
	protected IStructuredSelection selection = StructuredSelection.EMPTY;

	public DeleteAction() {
		// Uses the standard workbench delete ids, so the action answers the shared Delete command
		// and its key binding.
		this("&Delete", ActionFactory.DELETE.getId(), IWorkbenchCommandConstants.EDIT_DELETE); //$NON-NLS-1$
	}

	protected DeleteAction(String text, String id, String definitionId) {
		super(text);
		setId(id);
		setActionDefinitionId(definitionId);
		setEnabled(false);
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		ISelection s = event.getSelection();
		selection = s instanceof IStructuredSelection ? (IStructuredSelection) s : StructuredSelection.EMPTY;
		// Enabled for any non-empty selection, even one with nothing deletable; run then does
		// nothing because the command is null.
		setEnabled(!selection.isEmpty());
	}

	@Override
	public void run() {
		ICommand command = createCompoundDeleteCommand(selection.toList());
		if (command != null) {
			MiremexWorkspace.getCommandStack().execute(command);
		}
	}

	/**
	 * One command deleting the elements (in order, undone in reverse), or null if none of them can
	 * be deleted.
	 */
	public ICommand createCompoundDeleteCommand(Collection<?> selectedConditions) {
		// The label is the action text without the mnemonic marker, so "Cu&t" becomes "Cut".
		CompoundCommand command = new CompoundCommand(getText().replace("&", "")); //$NON-NLS-1$ //$NON-NLS-2$
		for (Object o : selectedConditions) {
			// Elements under a selected ancestor are skipped because the ancestor's delete already
			// covers them.
			if (!(o instanceof AbstractModelElement) || EditUtils.hasAncestorIn((AbstractModelElement) o, selectedConditions)) {
				continue;
			}
			AbstractModelElement element = (AbstractModelElement) o;
			// Tested before the container case, so a shadow whose parent is an IShadowable always
			// goes through removeShadow.
			if (element instanceof Shadow && element.getParent() instanceof IShadowable) {
				command.addCommand(new ShadowDeleteCommand((IShadowable) element.getParent(), (Shadow) element));
			} else if (element.getParent() instanceof IContainer) {
				command.addCommand(PropertyChangeCommandFactory.createDeleteCommand(element));
			}
		}
		// Returns null instead of an empty command, so nothing empty is put on the stack.
		return command.isEmpty() ? null : command;
	}

	/** Takes a shadow from its variable; undo gives it back. */
	private static final class ShadowDeleteCommand implements ICommand {
		/**
		 * Keeps both objects so undo can give the same Shadow back to the same variable; redo
		 * simply repeats execute.
		 */
		private final IShadowable variable;
		private final Shadow shadow;

		ShadowDeleteCommand(IShadowable variable, Shadow shadow) {
			this.variable = variable;
			this.shadow = shadow;
		}

		@Override
		public void execute() {
			variable.removeShadow(shadow);
		}

		@Override
		public void undo() {
			variable.addShadow(shadow);
		}

		@Override
		public void redo() {
			execute();
		}

		@Override
		public String getCommandName() {
			return "Delete " + shadow.getObjectTypeName(); //$NON-NLS-1$
		}
	}
}
