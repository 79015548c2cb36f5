/*
 * Editor for stocks. It keeps the editable already cast to EditableStock and uses it both for the
 * resize handle and for creating the stock resize operation. A label handle is added when label
 * moves are supported.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.sd.EditableStock;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.resize.StockResizeHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.resize.StockResizeOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;

public class StockEditor extends GenericEditor {
  
  private EditableStock stock;

  public StockEditor(AbstractModelElement model, IEditable editable) {
    super(model, editable);
    // The cast runs once in the constructor, so a wrong editable type fails at construction rather
    // than later.
    this.stock = (EditableStock) editable;
  }

  @Override
  protected void createHandles() {
    if (supportsOperation(LabelMoveOperation.class)) {
      handles.add(new LabelHandle(editable));
    }
    this.handles.add(new StockResizeHandle(stock));
  }
  
  @Override
  public <T extends IOperation> T createOperation(Class<T> clazz) {
    // Any other operation class goes to the base editor.
    if (clazz == StockResizeOperation.class) return (T) new StockResizeOperation(stock);
    return super.createOperation(clazz);
  }
}
