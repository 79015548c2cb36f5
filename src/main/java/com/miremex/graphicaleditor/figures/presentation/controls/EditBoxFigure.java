/*
 * Renders an edit box control as a plain Swing text field.
 */
package com.miremex.graphicaleditor.figures.presentation.controls;

import com.miremex.objectmodel.elements.graphical.controls.EditBox;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * An empty one-line text field.
 */
public class EditBoxFigure extends AbstractControlWithTextFigure<EditBox> {

	public EditBoxFigure(EditBox control) {
		super(control);
	}

	@Override
	protected JComponent createComponent() {
		// The field is never given any text, so the figure always shows an empty box.
		return new JTextField();
	}
}
