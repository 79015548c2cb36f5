/*
 * Input fields are made through the inner factory, which records each field with its validator and
 * re-runs validate on every edit. validate walks all recorded fields, writes one message under
 * them and enables OK only when no check returned an error. The message label and the buttons
 * exist only after createButtonBar has run. For that reason validate tolerates their absence, and
 * it is called once more at the end of that method to set the first state.
 */
package com.miremex.views.dialogs;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

import com.miremex.ui.WidgetValidator;

/**
 * A dialog whose input fields are checked as the user types: the first error is shown under the
 * fields and OK stays disabled while there is one (warnings are shown only).
 */
public class ValidationDialog extends Dialog {
	private final String title;
	/**
	 * Insertion-ordered: fields are checked, and the first message is chosen, in the order the
	 * fields were created.
	 */
	private final Map<Widget, WidgetValidator> validators = new LinkedHashMap<>();
	private final ValidationWidgetFactory widgetFactory = new ValidationWidgetFactory();
	private Label messageLabel;

	/**
	 * Makes the input fields of the dialog with their checks.
	 */
	public class ValidationWidgetFactory {
		/** A text field whose text the validator checks on every change. */
		public Text createText(Composite parent, int style, String text, WidgetValidator validator) {
			Text field = new Text(parent, style);
			field.setText(text == null ? "" : text); //$NON-NLS-1$
			validators.put(field, validator);
			field.addModifyListener(e -> validate());
			return field;
		}

		/** Runs the checks of the fields it made again (what they depend on changed). */
		public void revalidate() {
			validate();
		}
	}

	public ValidationDialog(Shell parentShell, String title) {
		super(parentShell);
		this.title = title;
	}

	protected ValidationWidgetFactory getValidationWidgetFactory() {
		return widgetFactory;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		// Made before the buttons, so the label sits above them in the same parent.
		messageLabel = new Label(parent, SWT.WRAP);
		messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Control bar = super.createButtonBar(parent);
		// The OK button exists now, so the initial enabled state can be applied.
		validate();
		return bar;
	}

	/**
	 * Checks every field; returns true when none has an error.
	 */
	protected boolean validate() {
		IStatus shown = null;
		boolean error = false;
		for (Map.Entry<Widget, WidgetValidator> e : validators.entrySet()) {
			// A disposed field is skipped but stays in the map.
			if (e.getKey().isDisposed()) {
				continue;
			}
			IStatus status = e.getValue().validate(e.getKey());
			if (status != null && !status.isOK()) {
				boolean isError = status.getSeverity() == IStatus.ERROR;
				// The first problem found is shown, unless a later one is an error and none before
				// it was. For example, a warning then an error shows the error, and two errors
				// show the first one.
				if (shown == null || (isError && !error)) {
					shown = status;
				}
				error |= isError;
			}
		}
		if (messageLabel != null && !messageLabel.isDisposed()) {
			messageLabel.setText(shown == null ? "" : shown.getMessage()); //$NON-NLS-1$
		}
		Button ok = getButton(IDialogConstants.OK_ID);
		if (ok != null) {
			// Warnings alone leave OK enabled.
			ok.setEnabled(!error);
		}
		return !error;
	}
}
