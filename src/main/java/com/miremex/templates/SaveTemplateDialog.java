/*
 * Builds a dialog with a name field and a checkbox table of properties, and keeps OK enabled only
 * while the trimmed name is non-empty and at least one row is checked. JFace creates the dialog
 * area before the button bar, so updateOK waits for the OK button and runs once when the buttons
 * appear. On OK the choices are copied into fields before the dialog closes, so the getters still
 * answer after its widgets are gone; before OK they hold an empty name and an empty list.
 */
package com.miremex.templates;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.ui.GraphicalEditorMessages;

/**
 * Asks for the name of a new template and the properties it holds: all template properties of
 * the element are listed, the changed ones checked. OK needs a name and a checked property.
 */
public class SaveTemplateDialog extends Dialog {
	private final OMAbstractModelElement element;
	private final Collection<?> changedProperties;
	private final Collection<?> allProperties;
	private Text nameText;
	private Table propertiesTable;
	private String templateName = ""; //$NON-NLS-1$
	private final List<String> selectedProperties = new ArrayList<>();

	public SaveTemplateDialog(OMAbstractModelElement element, Collection<?> changedProperties, Collection<?> allProperties,
			Shell shell) {
		super(shell);
		this.element = element;
		this.changedProperties = changedProperties;
		this.allProperties = allProperties;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(GraphicalEditorMessages.saveAsTemplate);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		new Label(area, SWT.NONE).setText(GraphicalEditorMessages.templateName);
		nameText = new Text(area, SWT.BORDER | SWT.SINGLE);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// An element without a name starts with an empty field, which keeps OK disabled.
		nameText.setText(element.getName() == null ? "" : element.getName()); //$NON-NLS-1$
		nameText.addModifyListener(e -> updateOK());
		Label label = new Label(area, SWT.NONE);
		label.setText(GraphicalEditorMessages.templateProperties);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		propertiesTable = new Table(area, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		data.heightHint = 200;
		data.widthHint = 300;
		propertiesTable.setLayoutData(data);
		for (Object property : allProperties) {
			TableItem item = new TableItem(propertiesTable, SWT.NONE);
			item.setText(String.valueOf(property));
			// Each row keeps the property object itself, which okPressed reads back.
			item.setData(property);
			// Rows that changedProperties contains (by its contains) start checked, so with no
			// changed properties OK starts disabled.
			item.setChecked(changedProperties.contains(property));
		}
		// Checking a box raises a selection event, so every toggle re-runs the check.
		propertiesTable.addListener(SWT.Selection, e -> updateOK());
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		updateOK();
	}

	private void updateOK() {
		// Before the button bar exists getButton returns null; returning here avoids a
		// NullPointerException.
		if (getButton(IDialogConstants.OK_ID) == null) {
			return;
		}
		boolean anyChecked = false;
		for (TableItem item : propertiesTable.getItems()) {
			anyChecked |= item.getChecked();
		}
		getButton(IDialogConstants.OK_ID).setEnabled(anyChecked && !nameText.getText().trim().isEmpty());
	}

	@Override
	protected void okPressed() {
		templateName = nameText.getText().trim();
		selectedProperties.clear();
		for (TableItem item : propertiesTable.getItems()) {
			if (item.getChecked()) {
				// The cast requires every listed property to be a String.
				selectedProperties.add((String) item.getData());
			}
		}
		super.okPressed();
	}

	public String getTemplateName() {
		return templateName;
	}

	/** The checked properties (after OK). */
	public List<String> getSelectedProperties() {
		// Returns the dialog's own list, not a copy.
		return selectedProperties;
	}
}
