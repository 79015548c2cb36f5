/*
 * Adds nothing to WizardDialog; pages, buttons and finishing come from the wizard passed in.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/** The dialog that runs a {@link ConvertCADWizard}; open() returns Window.OK when it finished. */
public class ConvertCADDialog extends WizardDialog {
	public ConvertCADDialog(Shell parentShell, ConvertCADWizard wizard) {
		super(parentShell, wizard);
	}
}
