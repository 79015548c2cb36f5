/*
 * Editor for service points whose only handle is a service point handle, added when the inherited
 * supportsOperation allows rotation.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.handles.ServicePointHandle;
import com.miremex.graphicaleditor.operations.RotateOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;

public class ServicePointEditor extends GenericEditor {

  public ServicePointEditor(AbstractModelElement model, IEditable editable) {
    super(model, editable);
  }

  @Override
  protected void createHandles() {
    // Neither the superclass handles nor a clear are involved; this only appends.
    if (supportsOperation(RotateOperation.class)) {
      handles.add(new ServicePointHandle(editable));
    }    
  }
}
