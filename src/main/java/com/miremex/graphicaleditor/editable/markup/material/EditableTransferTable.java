/*
 * Concrete controlled-node editable for transfer tables: radius editing comes from
 * AbstractEditableControlledNode, attachments from its connectable base.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.material.TransferTable;

/**
 * Editable of a transfer table: a sized conveyor node that the conveyors ending on it follow.
 */
public class EditableTransferTable extends AbstractEditableControlledNode<TransferTable> {

	public EditableTransferTable(TransferTable model) {
		super(model);
	}
}
