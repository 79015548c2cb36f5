/*
 * Generic editable for analysis data elements; it only binds the model type and adds no behaviour
 * to the base editable.
 */
package com.miremex.graphicaleditor.editable.analysis;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.graphical.analysis.data.AbstractDataElement;

public class EditableAnalysisElement<T extends AbstractDataElement> extends
		AbstractGraphicalEditable<T> {

	public EditableAnalysisElement(T model) {
		super(model);
	}

}
