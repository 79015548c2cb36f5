/*
 * Each field is a final WizardValue with a default that setValue replaces on finish; the defaults
 * are an empty layer list, keeping the drawing, PATH with tolerance 1.0, and width 0.
 */
package com.miremex.ui;

import java.util.ArrayList;

/**
 * What the user chose in the {@link ConvertCADWizard}: layers (a List of the drawing's
 * CADDrawing.CADLayer), keepOriginal (Boolean), markupSettings ({@link MarkupSettings}) and
 * markupStyle ({@link MarkupStyle}).
 */
public class ConvertCADWizardResult {
	public final WizardValue layers = new WizardValue(new ArrayList<>());
	public final WizardValue keepOriginal = new WizardValue(Boolean.TRUE);
	public final WizardValue markupSettings = new WizardValue(new MarkupSettings(MarkupSettings.MarkupType.PATH, 1.0));
	public final WizardValue markupStyle = new WizardValue(new MarkupStyle(null, 0));
}
