/*
 * Editor for stations. It shows end and begin resize handles plus a label handle when label moves
 * are supported. It also accepts the station resize operation on top of what the base editor
 * accepts.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.material.EditableStation;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.resize.StationHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.resize.StationResizeOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;

public class StationEditor extends GenericEditor {

  public StationEditor(AbstractModelElement model, IEditable editable) {
    super(model, editable);
  }

  @Override
  protected void createHandles() {
    // The base handles are not created. Both casts require the editable to be an EditableStation.
    handles.add(new StationHandle((EditableStation) editable, StationHandle.Type.end));
    handles.add(new StationHandle((EditableStation) editable, StationHandle.Type.begin));
    if (supportsOperation(LabelMoveOperation.class)) {
      handles.add(new LabelHandle(editable));
    }
  }
  
  @Override
  public boolean supportsOperation(Class<? extends IOperation> operation) {
    // Always accepted, whatever the editable, before the base editor is asked.
    if (operation == StationResizeOperation.class)
      return true;
    return super.supportsOperation(operation); 
  }
}
