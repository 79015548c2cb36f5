/*
 * Editable for an ActionChart that inherits all action-element behaviour and is marked as
 * resizable.
 */
package com.miremex.graphicaleditor.editable.action;

import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.objectmodel.elements.graphical.action.ActionChart;

public class EditableActionChart extends EditableActionElement<ActionChart>
		implements IResizable {

	public EditableActionChart(ActionChart actionChart) {
		super(actionChart);
	}

}
