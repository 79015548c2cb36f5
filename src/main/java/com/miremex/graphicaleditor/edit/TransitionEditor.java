package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.model.statechart.EditableTransition;
import com.miremex.graphicaleditor.handles.TransitionIconHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.TransitionIconMoveOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;

public class TransitionEditor extends ConnectionEditor {

  public TransitionEditor(AbstractModelElement model, IEditable editable) {
    super(model, editable);
  }
  
  @Override
  protected void createHandles() {
    // The icon handle goes first, ahead of the connection handles added by the parent editor.
    handles.add(new TransitionIconHandle((EditableTransition) editable));
    super.createHandles();
  }
  
  @Override
  public <T extends IOperation> T createOperation(Class<T> clazz) {
    if (clazz == TransitionIconMoveOperation.class) {
      // Icon moves take the transition-typed editable, so the operation is built here.
      return (T) new TransitionIconMoveOperation((EditableTransition) editable);
    }
    return super.createOperation(clazz);
  }
}
