/*
 * Renders a list box control as a Swing JList that shows the saved values in the saved font and
 * text colour.
 */
package com.miremex.graphicaleditor.figures.presentation.controls;

import com.miremex.objectmodel.elements.graphical.controls.ListBox;

import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;

/**
 * A framed list of the control's values, in its font and text colour.
 */
public class ListBoxFigure extends AbstractListOfValuesControlFigure<ListBox> {

	public ListBoxFigure(ListBox control) {
		super(control);
	}

	@Override
	protected JComponent createComponent() {
		JList<String> list = new JList<>();
		// The etched border gives the list the framed look of a list box.
		list.setBorder(BorderFactory.createEtchedBorder());
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public JList<String> getComponent() {
		// The cast holds as long as the component is the JList that createComponent builds.
		return (JList<String>) super.getComponent();
	}

	@Override
	protected void paintComponent(Graphics2D g) {
		JList<String> list = getComponent();
		// setListData replaces the whole contents on every paint, so no stale entries remain.
		list.setListData(values);
		list.setFont(getAwtFont());
		list.setForeground(getAwtTextColor());
		super.paintComponent(g);
	}
}
