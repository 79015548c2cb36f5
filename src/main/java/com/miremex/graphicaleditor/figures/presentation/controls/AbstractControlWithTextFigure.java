/*
 * Renders the Swing components of text-showing controls with text anti-aliasing turned on;
 * subclasses only create and fill the component.
 */
package com.miremex.graphicaleditor.figures.presentation.controls;

import com.miremex.objectmodel.elements.graphical.controls.Control;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Figure of a control that shows text (button, check box, edit box, file chooser, lists): its
 * Swing component is rendered with anti-aliased text.
 */
public abstract class AbstractControlWithTextFigure<T extends Control> extends AbstractControlFigure<T> {

	protected AbstractControlWithTextFigure(T control) {
		super(control);
	}

	@Override
	protected void paintComponent(Graphics2D g) {
		// The hint has to be set before the superclass renders the component, or the text is drawn
		// without anti-aliasing.
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		super.paintComponent(g);
	}
}
