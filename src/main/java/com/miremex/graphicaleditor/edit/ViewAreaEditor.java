package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;

public class ViewAreaEditor extends GenericEditor {

  public ViewAreaEditor(AbstractModelElement model, IEditable editable) {
    super(model, editable);
  }

  @Override
  protected void createHandles() {
    super.createHandles();
    // A label handle is added on top of the generic handles, and only when label moves are
    // supported.
    if (supportsOperation(LabelMoveOperation.class)) {
      handles.add(new LabelHandle(editable));
    }
  }
}
