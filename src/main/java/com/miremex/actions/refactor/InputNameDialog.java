/*
 * A title-area dialog that asks for a name and checks it as the user types. createDialogArea
 * builds a label and a text field filled with the element's current name, and every edit runs
 * validate. validate sets the error message from getError and enables OK only when there is no
 * error. createButtonsForButtonBar runs validate once more, because the OK button does not exist
 * while the dialog area is built. On OK the field text is copied into newName, which getNewName
 * returns; after Cancel it still holds the starting name.
 */
package com.miremex.actions.refactor;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;

import javax.lang.model.SourceVersion;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the name of an element (such as a new agent type). The field starts with the element's
 * name; OK is enabled only for a Java identifier that no other element of the element's parent
 * has. {@link #getNewName()} gives the name after OK.
 */
public class InputNameDialog extends TitleAreaDialog {

	private final AbstractModelElement element;
	/**
	 * Kept so that a title set before the shell exists can be applied when the dialog area is
	 * built; a null title is stored as empty.
	 */
	private String title = ""; //$NON-NLS-1$
	private String newName;
	private Text text;

	public InputNameDialog(Shell parentShell, AbstractModelElement element) {
		super(parentShell);
		this.element = element;
		this.newName = element.getName();
	}

	@Override
	public void setTitle(String title) {
		this.title = title == null ? "" : title; //$NON-NLS-1$
		// Before the dialog opens the shell is null, so the title is only stored here and applied
		// later in createDialogArea.
		if (getShell() != null) {
			super.setTitle(this.title);
			getShell().setText(this.title);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		super.setTitle(title);
		getShell().setText(title);
		Composite c = new Composite(area, SWT.NONE);
		c.setLayout(new GridLayout(2, false));
		c.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		new Label(c, SWT.NONE).setText("Name:"); //$NON-NLS-1$
		text = new Text(c, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text.setText(newName == null ? "" : newName); //$NON-NLS-1$
		// Selecting the whole text lets the first keystroke replace the old name.
		text.selectAll();
		text.addModifyListener(e -> validate());
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		validate();
	}

	private void validate() {
		String error = getError(text.getText());
		setErrorMessage(error);
		// getButton gives null until createButtonsForButtonBar has made the buttons, so this
		// guards a call that comes before that.
		if (getButton(IDialogConstants.OK_ID) != null) {
			getButton(IDialogConstants.OK_ID).setEnabled(error == null);
		}
	}

	/** Why the name cannot be taken, or null if it can. */
	public String getError(String name) {
		// isIdentifier also accepts keywords such as class, so keywords are refused separately; an
		// empty string fails isIdentifier.
		if (!SourceVersion.isIdentifier(name) || SourceVersion.isKeyword(name)) {
			return "'" + name + "' is not a valid name"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (element.getParent() instanceof AbstractContainerElement parent) {
			for (AbstractModelElement other : parent.getChildren()) {
				// The element itself is skipped by identity, so keeping its own name passes. Only
				// siblings under a container parent are compared; any other element is checked for
				// syntax only.
				if (other != element && name.equals(other.getName())) {
					return "'" + name + "' is already used"; //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		return null;
	}

	@Override
	protected void okPressed() {
		newName = text.getText();
		super.okPressed();
	}

	public String getNewName() {
		return newName;
	}
}
