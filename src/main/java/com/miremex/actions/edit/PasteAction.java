/*
 * Base for per-view paste actions. It fixes the label, the workbench paste ids and the disabled
 * start state; selectionChanged and run come from subclasses.
 */
package com.miremex.actions.edit;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Paste: adds copies of what the workspace clipboard holds to the container the selection
 * provider shows. Each view's paste (the graphical editor's places them at a location) decides
 * where and when it is enabled.
 */
public abstract class PasteAction extends Action implements ISelectionChangedListener {

	protected PasteAction() {
		super("&Paste"); //$NON-NLS-1$
		setId(ActionFactory.PASTE.getId());
		setActionDefinitionId(IWorkbenchCommandConstants.EDIT_PASTE);
		setEnabled(false);
	}
}
