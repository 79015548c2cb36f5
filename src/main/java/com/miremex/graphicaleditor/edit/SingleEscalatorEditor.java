/*
 * Editor for single escalators. It keeps the base handles, adds a direction handle, and accepts
 * the escalator direction operation on top of whatever the base editor accepts.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.ped.EditableSingleEscalator;
import com.miremex.graphicaleditor.handles.EscalatorDirectionHandle;
import com.miremex.graphicaleditor.operations.EscalatorDirectionOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;

public class SingleEscalatorEditor extends GenericEditor {

  public SingleEscalatorEditor(AbstractModelElement model, IEditable editable) {
    super(model, editable);
  }
  
  @Override
  protected void createHandles() {
    super.createHandles();
    // Added unconditionally after the inherited handles. The cast requires the editable to be an
    // EditableSingleEscalator.
    handles.add(new EscalatorDirectionHandle((EditableSingleEscalator) editable));
  }
  
  @Override
  public boolean supportsOperation(Class<? extends IOperation> operation) {
    if (operation == EscalatorDirectionOperation.class) return true;
    return super.supportsOperation(operation); 
  }
}
