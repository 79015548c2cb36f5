/*
 * Edits a parking lot through begin and end handles that replace the base editor's handles. It
 * reports the parking lot resize operation as supported, on top of whatever GenericEditor
 * supports.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.road.AbstractEditableSideRoadElement;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.resize.ParkingLotHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.resize.ParkingLotResizeOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;

public class ParkingLotEditor extends GenericEditor
{

	public ParkingLotEditor(AbstractModelElement model, IEditable editable)
	{
		super(model, editable);
	}

	@Override
	protected void createHandles()
	{
		// The base createHandles is not called, so only these two handles and the optional label
		// handle exist. The cast requires a side-road editable.
		handles.add(new ParkingLotHandle((AbstractEditableSideRoadElement) editable, ParkingLotHandle.Type.end));
		handles.add(new ParkingLotHandle((AbstractEditableSideRoadElement) editable, ParkingLotHandle.Type.begin));

		if (supportsOperation(LabelMoveOperation.class))
			handles.add(new LabelHandle(editable));
	}

	@Override
	public boolean supportsOperation(Class<? extends IOperation> clazz)
	{
		// Only the exact class is matched; other classes defer to the base answer.
		if (clazz == ParkingLotResizeOperation.class)
			return true;
		return super.supportsOperation(clazz);
	}
}
