/*
 * Workbench Copy action driven by selection events. selectionChanged stores the structured
 * selection and asks ActionUtils whether copying is allowed; run hands the stored elements to
 * EditUtils.copyToClipboard. The stored selection is the only state, so run copies whatever the
 * last event delivered.
 */
package com.miremex.actions.edit;

import com.miremex.actions.graphicaleditor.ActionUtils;
import com.miremex.objectmodel.elements.AbstractModelElement;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Copy: puts clones of the selected elements on the workspace clipboard. Enabled for a non-empty
 * selection that is not a single container and holds no container link.
 */
public class CopyAction extends Action implements ISelectionChangedListener {

	private IStructuredSelection currentSelection;

	public CopyAction() {
		super("&Copy"); //$NON-NLS-1$
		setId(ActionFactory.COPY.getId());
		setActionDefinitionId(IWorkbenchCommandConstants.EDIT_COPY);
		// Stays disabled until the first selection event.
		setEnabled(false);
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		ISelection selection = event.getSelection();
		// A selection that is not structured is stored as null, so run then does nothing.
		currentSelection = selection instanceof IStructuredSelection ? (IStructuredSelection) selection : null;
		setEnabled(ActionUtils.isCopyActionEnabled(event));
	}

	@Override
	public void run() {
		if (currentSelection != null) {
			copyToClipboard(currentSelection);
		}
	}

	@SuppressWarnings("unchecked")
	public void copyToClipboard(IStructuredSelection selection) {
		// toList is raw, hence the double cast; the cast is unchecked, so the selection is
		// expected to hold only model elements.
		EditUtils.copyToClipboard((List<AbstractModelElement>) (List<?>) selection.toList());
	}
}
