/*
 * Adapts a conveyor position model to the generic offset editable, which holds all placement
 * behaviour; this class adds only the model type.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.graphicaleditor.editable.markup.EditableOffset;
import com.miremex.objectmodel.elements.graphical.markup.material.PositionOnConveyor;

/**
 * Editable of a position on a conveyor: placed by its offset along the conveyor it lies on.
 */
public class EditablePositionOnConveyor extends EditableOffset<PositionOnConveyor> {

	public EditablePositionOnConveyor(PositionOnConveyor model) {
		super(model);
	}
}
