package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.edit.IEditor;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.tools.DropTool;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.dnd.DropTargetEvent;

/**
 * A palette item or model element of a kind that needs its own drop handling (DropTool picks one
 * by the dragged element's class): it gives the editor and the move operation that show it under
 * the pointer, checks the place under the pointer on every drag event, and performs the drop.
 */
public interface IDroppedElement {

	/** Builds the editable, the editor and the operation; called when the drag enters the canvas. */
	void initialize();

	/** The editor showing the dragged element (after {@link #initialize()}). */
	IEditor getEditor();

	/** The operation moving the dragged element with the pointer (after {@link #initialize()}). */
	MoveOperation getOperation();

	/** The DND operations this element allows (DND.DROP_COPY, or DND.DROP_NONE). */
	int getAllowedDropOperations();

	/**
	 * Checks the place under the pointer; may set event.detail to DND.DROP_NONE where the element
	 * cannot be dropped.
	 */
	void checkDropOperation(DropTargetEvent event, PrecisionPoint mouseLocation, DropTool dropTool);

	/** Adds the element (through an undoable command) and ends the drop. */
	void performDrop(DropTool dropTool);
}
