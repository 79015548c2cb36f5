/*
 * Editor for single bridges. It keeps the base handles and adds a bridge-middle overhead crane
 * handle when the model's parent is an OverheadCrane. It creates the overhead crane operation
 * itself and leaves every other operation class to the base editor.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.material.EditableSingleBridge;
import com.miremex.graphicaleditor.handles.resize.OverheadCraneHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.resize.OverheadCraneOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;

public class SingleBridgeEditor extends GenericEditor {

  public SingleBridgeEditor(AbstractModelElement model, IEditable editable) {
    super(model, editable);
  }

  @Override
  protected void createHandles() {
    super.createHandles();
    // Whether the extra handle appears depends on the parent. The cast means the editable must be
    // an EditableSingleBridge, or a ClassCastException is thrown.
    if (model.getParent() instanceof OverheadCrane) {
      this.handles.add(new OverheadCraneHandle((EditableSingleBridge) editable, OverheadCraneHandle.Type.BRIDGE_MIDDLE));
    }
  }

  @Override
  public <T extends IOperation> T createOperation(Class<T> clazz) {
    if (clazz == OverheadCraneOperation.class) {
      // The unchecked cast to T holds because clazz is exactly OverheadCraneOperation in this
      // branch.
      return (T) new OverheadCraneOperation((EditableSingleBridge) editable);
    }
    return super.createOperation(clazz);
  }
}
