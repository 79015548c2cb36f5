/*
 * Adds the control's values, text colour and font to what the control figures treat as relevant
 * and as saved state. saveState copies them from the model, and equalsSavedState compares the
 * model against that copy, so a change to any of them forces a new rendering. Subclasses read the
 * saved copies, not the model, when they fill their Swing component, so saveState must run before
 * painting.
 */
package com.miremex.graphicaleditor.figures.presentation.controls;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.Font;
import com.miremex.objectmodel.elements.graphical.controls.AbstractListOfValuesControl;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Figure of a control offering a list of values (radio buttons, combo box, list box): the values,
 * their text colour and font are kept with the rendered state, so changing any of them renders the
 * control again.
 */
public abstract class AbstractListOfValuesControlFigure<T extends AbstractListOfValuesControl> extends AbstractControlWithTextFigure<T> {

	/**
	 * A copy of the inherited relevant properties, so the static initializer below extends it
	 * without changing the superclass's set.
	 */
	private static final Set<String> listRelevantProperties = new HashSet<>(relevantProperties);

	static {
		listRelevantProperties.addAll(Set.of("Values", "Text Color", "Font"));
	}

	/**
	 * Empty until saveState runs, so painting before then lists nothing.
	 */
	protected String[] values = new String[0];
	protected Integer textColor;
	protected Font controlFont;

	protected AbstractListOfValuesControlFigure(T control) {
		super(control);
	}

	/** A Swing font of the control's font. */
	protected java.awt.Font getAwtFont() {
		// Built from the saved font, which is null until saveState has run; calling this earlier
		// fails.
		return new java.awt.Font(controlFont.getName(), controlFont.getStyle(), controlFont.getSize());
	}

	/** The text colour as a Swing colour (alpha kept), or null. */
	protected java.awt.Color getAwtTextColor() {
		// The true flag makes java.awt.Color read the top byte of the int as alpha; a null colour
		// is passed on as null.
		return textColor == null ? null : new java.awt.Color(textColor, true);
	}

	@Override
	protected void saveState() {
		super.saveState();
		// A cloned array, so later changes to the model's array show up as a difference in
		// equalsSavedState instead of changing the saved copy too.
		values = getControl().getValues().clone();
		textColor = getControl().getTextColor();
		controlFont = getControl().getFont();
	}

	@Override
	protected boolean equalsSavedState() {
		// Arrays.equals compares the values element by element; any difference in values, colour
		// or font makes the figure render again.
		return super.equalsSavedState() && Arrays.equals(values, getControl().getValues())
				&& Utilities.equals(textColor, getControl().getTextColor()) && Utilities.equals(controlFont, getControl().getFont());
	}

	@Override
	public Set<String> getRelevantProperties() {
		return listRelevantProperties;
	}
}
