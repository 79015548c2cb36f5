/*
 * Renders a file chooser control as a panel that holds a text field and a "..." button, and lays
 * them out to the control's size before each paint.
 */
package com.miremex.graphicaleditor.figures.presentation.controls;

import com.miremex.objectmodel.elements.graphical.controls.FileChooser;

import java.awt.BorderLayout;
import java.awt.Graphics2D;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A text field for the file's name with the button that opens the file dialog at its right end.
 */
public class FileChooserFigure extends AbstractControlWithTextFigure<FileChooser> {

	public FileChooserFigure(FileChooser control) {
		super(control);
	}

	@Override
	protected JComponent createComponent() {
		// BorderLayout gives the button its preferred width on the east side and the text field
		// all the remaining width.
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JTextField(), BorderLayout.CENTER);
		panel.add(new JButton("..."), BorderLayout.EAST);
		return panel;
	}

	/** The panel's children are laid out to the control's size before painting. */
	@Override
	protected void paintComponent(Graphics2D g) {
		// The panel is not shown in a live Swing window, so nothing lays it out; without setSize
		// and validate its children keep zero size and draw nothing. width and height are the
		// figure's inherited size.
		getComponent().setSize(width, height);
		getComponent().validate();
		super.paintComponent(g);
	}
}
