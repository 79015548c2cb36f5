/*
 * Shows a combo box filled with the saved values, in the saved font and text colour, before the
 * base class renders it.
 */
package com.miremex.graphicaleditor.figures.presentation.controls;

import com.miremex.objectmodel.elements.graphical.controls.ComboBox;

import java.awt.Graphics2D;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * A combo box showing its first value, in the control's font and text colour.
 */
public class ComboBoxFigure extends AbstractListOfValuesControlFigure<ComboBox> {

	public ComboBoxFigure(ComboBox control) {
		super(control);
	}

	@Override
	protected JComponent createComponent() {
		return new JComboBox<String>();
	}

	@SuppressWarnings("unchecked")
	@Override
	public JComboBox<String> getComponent() {
		// The cast holds as long as the component is the JComboBox that createComponent builds.
		return (JComboBox<String>) super.getComponent();
	}

	@Override
	protected void paintComponent(Graphics2D g) {
		JComboBox<String> box = getComponent();
		// Emptied first, so repeated paints do not pile up items; adding the first item to an
		// empty Swing combo box selects it, which is why the box shows the first value.
		box.removeAllItems();
		for (String value : values) {
			box.addItem(value);
		}
		box.setFont(getAwtFont());
		box.setForeground(getAwtTextColor());
		super.paintComponent(g);
	}
}
