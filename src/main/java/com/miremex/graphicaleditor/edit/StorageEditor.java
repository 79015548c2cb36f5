/*
 * Editor for storage markup whose handles and resize operation depend on the storage type. It adds
 * storage handles to the base handles and picks the resize operation subclass from the type. While
 * the editor is active, a listener rebuilds the handles when the "Storage Type" property of a
 * Storage source changes.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.EditableStorage;
import com.miremex.graphicaleditor.handles.resize.StorageHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.resize.StorageAreaResizeOperation;
import com.miremex.graphicaleditor.operations.resize.TwoAislesResizeOperation;
import com.miremex.graphicaleditor.operations.resize.TwoStoragesResizeOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.Storage;
import com.miremex.objectmodel.elements.graphical.markup.StorageTypeEnum;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class StorageEditor extends GenericEditor {

  /**
   * Registered after the superclass activates and removed after it deactivates. Only events whose
   * source is a Storage are considered.
   */
  private PropertyChangeListener storageTypeListener = new PropertyChangeListener() {        
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getSource() instanceof Storage) {
        String propertyId = evt.getPropertyName();
        if ("Storage Type".equals(propertyId)) {
          recreateHandles();
        }
      }          
    }
  };
    
  @Override
  public void activate() {
    super.activate();
    model.addPropertyChangeListener(storageTypeListener);
  }
  
  @Override
  public void deactivate() {
    super.deactivate();
    model.removePropertyChangeListener(storageTypeListener);
  }
  
  public StorageEditor(AbstractModelElement model, IEditable editable) {
    super(model, editable);
  }

  @Override
  protected void createHandles() {
    super.createHandles();
    handles.add(new StorageHandle(editable, 0));
    // For example, oneAisle gets handle 0 only, while twoAisles and twoStorages also get handle 1.
    // A model that is not a Storage also gets only handle 0.
    if ((model instanceof Storage) && (((Storage) model).getType() != StorageTypeEnum.oneAisle)) {
      handles.add(new StorageHandle(editable, 1));
    }
  }
  @Override
  public <T extends IOperation> T createOperation(Class<T> clazz) {
    // A request for StorageAreaResizeOperation is answered with an instance chosen by storage
    // type. oneAisle gives the base class, and twoAisles and twoStorages give their own
    // subclasses.
    if (clazz == StorageAreaResizeOperation.class) {
      StorageAreaResizeOperation ret = null;
      switch (((Storage) model).getType()) {
        case oneAisle:
          ret = new StorageAreaResizeOperation((EditableStorage) editable);
          break;
        case twoAisles:
          ret = new TwoAislesResizeOperation((EditableStorage) editable);
          break;
        case twoStorages:
          ret = new TwoStoragesResizeOperation((EditableStorage) editable);
          break;
        // Any other storage type makes this return null.
        default:
          ret = null;
      }      
      return (T) ret;
    }
    return super.createOperation(clazz);
  }

}
