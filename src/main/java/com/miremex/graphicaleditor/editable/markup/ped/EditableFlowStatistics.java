/*
 * All editing of the statistics line comes from AbstractDifferenceEditable, bound here to the
 * FlowStatistics model, with nothing added.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.objectmodel.elements.graphical.markup.pedestrian.FlowStatistics;

/**
 * Editable of a flow statistics line: a segment from its start to (dX, dY).
 */
public class EditableFlowStatistics extends AbstractDifferenceEditable<FlowStatistics> {

	public EditableFlowStatistics(FlowStatistics model) {
		super(model);
	}
}
