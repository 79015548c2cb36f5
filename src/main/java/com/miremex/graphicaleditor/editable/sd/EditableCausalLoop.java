/*
 * Gives CausalLoop model elements a graphical editable wrapper with no behaviour beyond what the
 * base class provides.
 */
package com.miremex.graphicaleditor.editable.sd;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.graphical.variables.CausalLoop;

public class EditableCausalLoop extends AbstractGraphicalEditable<CausalLoop>
{
	public EditableCausalLoop(CausalLoop model) {
		super(model);
	}
}
