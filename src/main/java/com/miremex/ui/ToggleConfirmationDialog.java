/*
 * A JFace message dialog with Yes and No buttons, Yes being the default, and a check box in its
 * custom area. The check box's state stays readable after the dialog's widgets are gone.
 */
package com.miremex.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A yes/no question with a "remember my answer" check box. open() returns 0 for yes and 1 for
 * no (or -1 when the dialog is closed otherwise); getToggleState() tells whether the box was
 * checked.
 */
public class ToggleConfirmationDialog extends MessageDialog {
	private Button toggle;
	/**
	 * Kept in a field because the check box is disposed when the dialog closes. The listener
	 * copies each change here, so getToggleState still works after open() has returned.
	 */
	private boolean toggleState;

	public ToggleConfirmationDialog(Shell parentShell, String title, String message) {
		super(parentShell, title, null, message, QUESTION, 0, IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL);
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		toggle = new Button(parent, SWT.CHECK | SWT.LEFT);
		toggle.setText(GraphicalEditorMessages.rememberDecision);
		toggle.setSelection(toggleState);
		toggle.addListener(SWT.Selection, e -> toggleState = toggle.getSelection());
		return toggle;
	}

	public boolean getToggleState() {
		return toggleState;
	}
}
