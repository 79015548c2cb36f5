/*
 * Binds a conveyor point node model to the shared conveyor connectable behaviour; all attachment
 * and following logic is in the base class.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorPointNode;

/**
 * Editable of a conveyor point node: the conveyors' ends hanging on it follow it; dropped on a
 * conveyor it splits it there.
 */
public class EditableConveyorPointNode extends AbstractEditableConveyorConnectable<ConveyorPointNode> {

	public EditableConveyorPointNode(ConveyorPointNode model) {
		super(model);
	}
}
